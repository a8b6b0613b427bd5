/*
 * YoutubePlayerViewExt calls onTouch on each dispatched touch, onStateChange on player state
 * changes, and the fullscreen pair on toggles.
 */
package com.ixvodex.media.view;

import android.view.MotionEvent;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

public interface YoutubePlayerViewExtListener {
    void onTouch(MotionEvent event);

    void onStateChange(PlayerConstants.PlayerState state);

    void enterFullscreen();

    void exitFullscreen();
}
