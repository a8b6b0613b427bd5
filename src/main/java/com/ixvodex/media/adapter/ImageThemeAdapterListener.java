/*
 * Callbacks from ImageThemeAdapter: a background's index, or the add cell.
 */
package com.ixvodex.media.adapter;

public interface ImageThemeAdapterListener {
    void onClick(int position);

    void onClickAddNew();
}
