// Stand-in for the PlayerUiController of android-youtube-player core 10.x (not served here; see
// views.YouTubePlayerView): the player's control bar, built in code. Play/pause, elapsed time, a seek bar,
// the duration and a fullscreen button; the show* calls hide or show the three middle parts.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.Locale;

public class PlayerUiController extends AbstractYouTubePlayerListener {
    private final ImageView ivPlayPause;
    private final TextView tvCurrentTime;
    private final SeekBar seekBar;
    private final TextView tvDuration;
    private YouTubePlayer youTubePlayer;
    private PlayerConstants.PlayerState state;
    private boolean seeking;

    /**
     * Builds only play/pause, the two times, a seek bar and a fullscreen button; the library's
     * controller also has a menu button, a YouTube button and a live indicator.
     */
    public PlayerUiController(final YouTubePlayerView youTubePlayerView) {
        Context context = youTubePlayerView.getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0x99000000);
        ivPlayPause = new ImageView(context);
        ivPlayPause.setImageResource(android.R.drawable.ic_media_play);
        tvCurrentTime = timeText(context);
        seekBar = new SeekBar(context);
        tvDuration = timeText(context);
        ImageView ivFullScreen = new ImageView(context);
        ivFullScreen.setImageResource(android.R.drawable.ic_menu_crop);
        bar.addView(ivPlayPause);
        bar.addView(tvCurrentTime);
        bar.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(tvDuration);
        bar.addView(ivFullScreen);
        // The bar stays shown at all times, while the library's controller fades its controls out
        // during playback and back in on a tap.
        youTubePlayerView.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        ivPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (youTubePlayer == null) return;
                if (state == PlayerConstants.PlayerState.PLAYING)
                    youTubePlayer.pause();
                else
                    youTubePlayer.play();
            }
        });
        ivFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                youTubePlayerView.toggleFullScreen();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (youTubePlayer != null) youTubePlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    private static TextView timeText(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(formatTime(0));
        return textView;
    }

    private static String formatTime(float seconds) {
        int s = (int) seconds;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public void showSeekBar(boolean show) {
        seekBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showCurrentTime(boolean show) {
        tvCurrentTime.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showDuration(boolean show) {
        tvDuration.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReady(YouTubePlayer youTubePlayer) {
        this.youTubePlayer = youTubePlayer;
    }

    @Override
    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
        this.state = state;
        ivPlayPause.setImageResource(state == PlayerConstants.PlayerState.PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
        tvCurrentTime.setText(formatTime(second));
        if (!seeking) seekBar.setProgress((int) second);
    }

    @Override
    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
        tvDuration.setText(formatTime(duration));
        seekBar.setMax((int) duration);
    }
}
