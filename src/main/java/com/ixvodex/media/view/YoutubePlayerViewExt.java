package com.ixvodex.media.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.model.Setting;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Random;

/**
 * The floating YouTube player: a YouTubePlayerView that plays App's YouTube list, reports every touch, state
 * change and fullscreen toggle to its listener, and posts each state change on EventBus.
 */
public class YoutubePlayerViewExt extends FrameLayout {
    private final App application;
    private final YouTubePlayerView youTubePlayerView;
    private final YouTubePlayerTracker youTubePlayerTracker = new YouTubePlayerTracker();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private YoutubePlayerViewExtListener listener;
    private YouTubePlayer youTubePlayer;

    public YoutubePlayerViewExt(Context context) {
        super(context);
        application = (App) context.getApplicationContext();
        youTubePlayerView = new YouTubePlayerView(context);
        addView(youTubePlayerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The tracker hears each change before the listener and EventBus subscribers read it.
        youTubePlayerView.addYouTubePlayerListener(youTubePlayerTracker);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer player) {
                youTubePlayer = player;
            }

            @Override
            public void onStateChange(YouTubePlayer player, PlayerConstants.PlayerState state) {
                // At a video's end App's position moves first, so the event already names the next video.
                boolean advance = state == PlayerConstants.PlayerState.ENDED && move(1, true);
                if (listener != null)
                    listener.onStateChange(state);
                EventBus.getDefault().post(new EventBusEvent("action_youtube_player_state_change", state));
                if (advance) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadCurrent();
                        }
                    });
                }
            }
        });
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                if (listener != null)
                    listener.enterFullscreen();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                if (listener != null)
                    listener.exitFullscreen();
            }
        });
    }

    public void setOnInterceptTouchEvent(YoutubePlayerViewExtListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (listener != null)
            listener.onTouch(ev);
        super.dispatchTouchEvent(ev);
        // Every touch is taken, so a drag that starts outside the player's controls keeps arriving here.
        return true;
    }

    public YouTubePlayerTracker getYouTubePlayerTracker() {
        return youTubePlayerTracker;
    }

    public YouTubePlayerView getYouTubePlayerView() {
        return youTubePlayerView;
    }

    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        youTubePlayerView.getYouTubePlayerWhenReady(callback);
    }

    public void play() {
        if (youTubePlayer != null)
            youTubePlayer.play();
    }

    public void pause() {
        if (youTubePlayer != null)
            youTubePlayer.pause();
    }

    public void seekTo(float seconds) {
        if (youTubePlayer != null)
            youTubePlayer.seekTo(seconds);
    }

    public void next() {
        if (move(1, false))
            loadCurrent();
    }

    public void prev() {
        if (move(-1, false))
            loadCurrent();
    }

    public boolean isFullScreen() {
        return youTubePlayerView.isFullScreen();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        youTubePlayerView.release();
    }

    /**
     * Moves App's position one step (1 forward, -1 back) under the repeat and shuffle modes, as the music
     * service does: repeat current keeps the video at its end only, shuffle picks another at random,
     * otherwise the neighbour, wrapping under either repeat. False when nothing is to be played: an empty
     * list, or an end of the list without repeat.
     */
    private boolean move(int step, boolean videoEnded) {
        List<ResultYoutubeV3.Search> list = application.getYoutubeList();
        if (list.isEmpty())
            return false;
        Setting setting = Setting.getInstance(null);
        int position = application.getPositionCurrentYoutube();
        if (setting.repeatMode == 1 && videoEnded) {
            // the same video again
        } else if (setting.shuffleMode != 0) {
            if (list.size() > 1) {
                int other = random.nextInt(list.size() - 1);
                position = other >= position ? other + 1 : other;
            }
        } else {
            position += step;
            if (position < 0 || position >= list.size()) {
                if (setting.repeatMode == 0)
                    return false;
                position = (position + list.size()) % list.size();
            }
        }
        application.setPositionCurrentYoutube(position);
        return true;
    }

    private void loadCurrent() {
        final ResultYoutubeV3.Search item = application.getCurrentYoutubeItem();
        if (item == null)
            return;
        getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
            @Override
            public void onYouTubePlayer(YouTubePlayer player) {
                player.loadVideo(item.getVideo_id(), 0);
            }
        });
    }
}
