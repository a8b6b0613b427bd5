/*
 * Receives a tapped group row, or a tap on that row's more button.
 */
package com.ixvodex.media.adapter;

import com.ixvodex.media.entity.ItemHome234;

public interface ListAudioView234AdapterListener {
    void onClick(ItemHome234 item);

    void onClickMore(ItemHome234 item);
}
