/*
 * Holds the details of one audio file, set field by field through setters and read back through
 * getters. Identity rests on the id alone: equals and hashCode ignore every other field. Two
 * objects with the same id therefore match in sets and maps even when their paths or tags differ.
 * Changing the id of an object already stored in a HashSet leaves it in the wrong bucket.
 */
package com.ixvodex.media.media;

public class AudioData {
    private long id;
    private String data;
    private long dateAdd;
    private String displayName;
    private long size;
    private long duration;
    private long albumId;
    private long artistId;
    private String artist;
    private String album;
    private String albumArt = "null";
    private String codec;
    private int rating;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** The file path. */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** In seconds. */
    public long getDateAdd() {
        return dateAdd;
    }

    public void setDateAdd(long dateAdd) {
        this.dateAdd = dateAdd;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** In bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** In ms. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    /** The art path, or the string "null" when there is none. */
    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false. An instance of a subclass
        // that has the same id counts as equal.
        return o instanceof AudioData && ((AudioData) o).id == id;
    }

    @Override
    public int hashCode() {
        // Long.hashCode folds the 64-bit id into an int. Equal ids always give equal hashes, which
        // keeps hashCode consistent with equals.
        return Long.hashCode(id);
    }
}
