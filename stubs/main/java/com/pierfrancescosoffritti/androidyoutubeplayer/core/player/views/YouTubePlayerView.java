// Stand-in for YouTubePlayerView of android-youtube-player core 10.x, which is not served here (11.x dropped
// getPlayerUiController()) and whose web player can't run here. A black frame with the player's control bar
// (PlayerUiController) over a SimulatedYouTubePlayer, ready once the main looper runs.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {
    private final SimulatedYouTubePlayer player = new SimulatedYouTubePlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<YouTubePlayerCallback> waitingCallbacks = new ArrayList<>();
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private final PlayerUiController playerUiController;
    private boolean ready;
    private boolean fullScreen;

    public YouTubePlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        playerUiController = new PlayerUiController(this);
        player.addListener(playerUiController);
        // Readiness comes on the main looper's next turn; the library's view becomes ready only
        // after its WebView has loaded the YouTube IFrame player.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                player.ready();
                for (YouTubePlayerCallback callback : waitingCallbacks)
                    callback.onYouTubePlayer(player);
                waitingCallbacks.clear();
            }
        });
    }

    public void getYouTubePlayerWhenReady(YouTubePlayerCallback callback) {
        if (ready)
            callback.onYouTubePlayer(player);
        else
            waitingCallbacks.add(callback);
    }

    public boolean addYouTubePlayerListener(YouTubePlayerListener listener) {
        return player.addListener(listener);
    }

    public PlayerUiController getPlayerUiController() {
        return playerUiController;
    }

    public void addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        fullScreenListeners.add(listener);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** Called by the fullscreen button: the listeners resize the player. */
    public void toggleFullScreen() {
        // Only flips the flag and tells the listeners; the library's view also resizes itself to
        // match its parent on entering fullscreen and restores its size on exit.
        fullScreen = !fullScreen;
        for (YouTubePlayerFullScreenListener listener : fullScreenListeners) {
            if (fullScreen)
                listener.onYouTubePlayerEnterFullScreen();
            else
                listener.onYouTubePlayerExitFullScreen();
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        waitingCallbacks.clear();
        player.release();
    }
}
