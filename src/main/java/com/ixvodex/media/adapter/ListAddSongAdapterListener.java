package com.ixvodex.media.adapter;

import com.ixvodex.media.entity.AudioDataExt;

public interface ListAddSongAdapterListener {
    /**
     * The row was toggled. sX, sY: the row's position in the list; offset, offset2: the
     * thumbnail's position in the row.
     */
    void onChange(AudioDataExt item, float sX, float sY, float offset, float offset2);
}
