// Stand-in for YouTubePlayerFullScreenListener of android-youtube-player core 10.x (not served here; see
// views.YouTubePlayerView): told when the player's fullscreen button toggles.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
