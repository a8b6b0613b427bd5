package com.ixvodex.media.setting.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One play of a YouTube video; a replay adds another row. */
@Entity(tableName = "history")
public class History {
    @PrimaryKey(autoGenerate = true)
    public long key;
    public String videoId;
    /** 1 for YouTube. */
    public int type;
    public long time;
    /** The played ResultYoutubeV3.Search as JSON. */
    public String json;
    public String extra;

    public History(String videoId, int type, long time, String json, String extra) {
        this.videoId = videoId;
        this.type = type;
        this.time = time;
        this.json = json;
        this.extra = extra;
    }
}
