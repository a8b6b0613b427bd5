package com.ixvodex.media.adapter;

import com.ixvodex.media.entity.AudioDataExt;

public interface ListAddSongAdapterListener {
    /**
     * The row was toggled. rowX, rowY: the row's position in the list; thumbX, thumbY: the
     * thumbnail's position in the row.
     */
    void onChange(AudioDataExt item, float rowX, float rowY, float thumbX, float thumbY);
}
