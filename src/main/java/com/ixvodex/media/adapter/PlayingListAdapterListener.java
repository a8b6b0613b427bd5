/*
 * Receives queue row taps, drag starts from the handle, and selection toggles.
 */
package com.ixvodex.media.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface PlayingListAdapterListener {
    void onClick(int position);

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onClickSelect(int position);
}
