/*
 * Immutable value for one video: its id, file path, album, artist, display name, duration and
 * size, all fixed by the constructor. Getters expose every field except id and size. It is
 * Serializable, so a whole instance can be placed in an Intent extra or a Bundle.
 */
package com.ixvodex.media.entity;

import java.io.Serializable;

/**
 * One row of MediaStore.Video, in the column order VideoActivity and SelectVideoConvert query.
 */
public class VideoItem implements Serializable {
    private final long id;
    private final String data;
    private final String album;
    private final String artist;
    private final String displayName;
    private final long duration;
    private final long size;

    public VideoItem(long id, String data, String album, String artist, String displayName, long duration, long size) {
        this.id = id;
        this.data = data;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.duration = duration;
        this.size = size;
    }

    public String getData() {
        return data;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDuration() {
        return duration;
    }
}
