/*
 * Click callbacks for a slide menu, one method per entry.
 */
package com.ixvodex.media.view;

public interface SlideMenuListener {
    void onClickVideo();

    void onClickMp3Converter();

    void onClickMp3Converted();

    void onClickArtist();

    void onClickFolder();
}
