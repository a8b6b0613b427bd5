package com.ixvodex.media.adapter;

public interface YoutubeAddVideoAdapterListener {
    void onClick(int position);

    /**
     * x and y: the row thumbnail's position inside the RecyclerView; width and height: its size.
     */
    void onClick(int position, float x, float y, float width, float height);
}
