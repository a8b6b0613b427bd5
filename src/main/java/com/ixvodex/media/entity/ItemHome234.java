package com.ixvodex.media.entity;

import com.ixvodex.media.media.AudioData;

import java.util.ArrayList;

/**
 * A group of songs: a folder (type 1, name is its path) or an artist (type 2).
 */
public class ItemHome234 {
    private final String name;
    private final ArrayList<AudioData> list;
    private int type;

    public ItemHome234(String name, ArrayList<AudioData> list) {
        this.name = name;
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AudioData> getList() {
        return list;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
