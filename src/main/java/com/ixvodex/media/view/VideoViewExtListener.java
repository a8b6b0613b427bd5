/*
 * VideoViewExt calls onReady when attached and one method per controller button.
 */
package com.ixvodex.media.view;

public interface VideoViewExtListener {
    void onReady();

    void onClickCollapse();

    void onClickClose();

    void onClickFullScreen();
}
