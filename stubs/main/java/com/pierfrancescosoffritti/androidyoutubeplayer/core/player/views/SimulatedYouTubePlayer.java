// Stand-in for the player behind YouTubePlayerView of android-youtube-player core 10.x (not served here; the
// real one drives YouTube's web player, which can't run here). It simulates playback plainly: a loaded video
// buffers, plays after a short delay, its time follows the clock while playing, and it ends after
// VIDEO_DURATION seconds. Every change is told to the listeners on the main looper.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

class SimulatedYouTubePlayer implements YouTubePlayer {
    /**
     * Every video lasts this fixed 180 seconds here, whereas the library reports each video's real
     * duration.
     */
    static final float VIDEO_DURATION = 180f;
    /**
     * Playback always starts this fixed delay after a load here; in the library, playback starts
     * once YouTube's player has loaded the video.
     */
    private static final long START_DELAY_MS = 300;
    private static final long TICK_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private PlayerState state = PlayerState.UNSTARTED;
    private String videoId;
    // The time reached when playback last started or seeked, and the clock at that moment.
    private float second;
    private long playingSince;

    private final Runnable start = new Runnable() {
        @Override
        public void run() {
            startPlaying();
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            float now = currentSecond();
            reportSecond(now);
            if (now >= VIDEO_DURATION) {
                second = VIDEO_DURATION;
                setState(PlayerState.ENDED);
            } else {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    void ready() {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners))
            listener.onReady(this);
    }

    void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    @Override
    public void loadVideo(String videoId, float startSeconds) {
        handler.removeCallbacksAndMessages(null);
        this.videoId = videoId;
        second = Math.max(0, Math.min(startSeconds, VIDEO_DURATION));
        setState(PlayerState.BUFFERING);
        for (YouTubePlayerListener listener : new ArrayList<>(listeners))
            listener.onVideoDuration(this, VIDEO_DURATION);
        reportSecond(second);
        handler.postDelayed(start, START_DELAY_MS);
    }

    @Override
    public void play() {
        if (videoId == null || state == PlayerState.PLAYING) return;
        handler.removeCallbacks(start);
        if (state == PlayerState.ENDED) second = 0;
        startPlaying();
    }

    @Override
    public void pause() {
        if (state != PlayerState.PLAYING && state != PlayerState.BUFFERING) return;
        second = currentSecond();
        handler.removeCallbacksAndMessages(null);
        setState(PlayerState.PAUSED);
    }

    @Override
    public void seekTo(float time) {
        second = Math.max(0, Math.min(time, VIDEO_DURATION));
        playingSince = SystemClock.uptimeMillis();
        if (state == PlayerState.PLAYING) {
            handler.removeCallbacks(tick);
            tick.run();
        } else {
            reportSecond(second);
        }
    }

    @Override
    public boolean addListener(YouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    @Override
    public boolean removeListener(YouTubePlayerListener listener) {
        return listeners.remove(listener);
    }

    private void startPlaying() {
        playingSince = SystemClock.uptimeMillis();
        setState(PlayerState.PLAYING);
        tick.run();
    }

    private float currentSecond() {
        if (state != PlayerState.PLAYING) return second;
        return Math.min(VIDEO_DURATION, second + (SystemClock.uptimeMillis() - playingSince) / 1000f);
    }

    private void setState(PlayerState state) {
        this.state = state;
        for (YouTubePlayerListener listener : new ArrayList<>(listeners))
            listener.onStateChange(this, state);
    }

    private void reportSecond(float second) {
        for (YouTubePlayerListener listener : new ArrayList<>(listeners))
            listener.onCurrentSecond(this, second);
    }
}
