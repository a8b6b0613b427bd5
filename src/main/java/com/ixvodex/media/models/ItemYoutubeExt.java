/*
 * Pairs a search result, fixed when the object is built, with a checked flag that setChecked can
 * change at any time.
 */
package com.ixvodex.media.models;

public class ItemYoutubeExt {
    private final ResultYoutubeV3.Search item;
    private boolean checked;

    public ItemYoutubeExt(ResultYoutubeV3.Search item, boolean checked) {
        this.item = item;
        this.checked = checked;
    }

    public ResultYoutubeV3.Search getItem() {
        return item;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
