// Stand-in for PlayerConstants of android-youtube-player core 10.x (not served here; see views.YouTubePlayerView).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class PlayerConstants {
    public enum PlayerState {
        UNKNOWN, UNSTARTED, ENDED, PLAYING, PAUSED, BUFFERING, VIDEO_CUED
    }
}
