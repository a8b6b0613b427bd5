/*
 * Wraps a VideoView in an overlay controller. Playback starts through play, which looks up an
 * index in App's list, or through playPath. The play button toggles start and pause and swaps its
 * icon, and the completion and error listeners switch it back to the play icon. showController
 * makes the overlay visible, starts a seek-bar refresh every 500 ms and schedules hiding after 3
 * s. Hiding or detaching removes both callbacks. The listener receives onReady on attach, plus the
 * three button clicks.
 */
package com.ixvodex.media.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.huyanh.base.util.Log;
import com.ixvodex.media.app.App;
import com.musicland.musicplayer.equalizer.bassbooster.R;

/**
 * A VideoView with its own controller: play/pause, seek bar, full screen, pop out (shown in a
 * screen) and close (shown in the floating window). Taps on the video reach the parent's own
 * click or touch listener.
 */
public class VideoViewExt extends FrameLayout {
    private final VideoView videoView;
    private final View rlController;
    private final ImageView ivPlay;
    private final SeekBar sb;
    protected final ImageView ivCollapse, ivClose, ivFullScreen;
    private VideoViewExtListener videoViewExtListener;
    /**
     * The index last passed to play. It stays unchanged when playback goes through playPath.
     */
    private int position = 0;

    /**
     * showController posts this with a 3000 ms delay. Running it calls showController(false),
     * which also stops the seek-bar loop.
     */
    private final Runnable hideController = new Runnable() {
        @Override
        public void run() {
            showController(false);
        }
    };

    private final Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            // Max and progress are both in the VideoView's milliseconds, so the seek listener can
            // pass progress straight to seekTo.
            sb.setMax(videoView.getDuration());
            sb.setProgress(videoView.getCurrentPosition());
            // Re-posts itself, so the loop runs until showController or onDetachedFromWindow
            // removes it.
            postDelayed(this, 500);
        }
    };

    public VideoViewExt(Context context) {
        this(context, null);
    }

    public VideoViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        inflate(context, R.layout.view_video_view_ext, this);
        videoView = findViewById(R.id.view_video_view_ext_vv);
        rlController = findViewById(R.id.view_video_view_ext_rlController);
        ivPlay = findViewById(R.id.view_video_view_ext_ivPlay);
        sb = findViewById(R.id.view_video_view_ext_sb);
        ivCollapse = findViewById(R.id.view_video_view_ext_ivCollapse);
        ivClose = findViewById(R.id.view_video_view_ext_ivClose);
        ivFullScreen = findViewById(R.id.view_video_view_ext_ivFullScreen);

        // An Activity context means the view sits in a screen, so collapse is shown and close
        // hidden. Any other context gets the reverse.
        boolean inScreen = context instanceof Activity;
        ivCollapse.setVisibility(inScreen ? VISIBLE : GONE);
        ivClose.setVisibility(inScreen ? GONE : VISIBLE);

        ivPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    pause();
                } else {
                    videoView.start();
                    ivPlay.setImageResource(R.drawable.video_ic_pause);
                }
                // Every tap on play restarts the 3 s hide timer.
                showController(true);
            }
        });
        ivCollapse.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoViewExtListener != null) {
                    videoViewExtListener.onClickCollapse();
                }
            }
        });
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoViewExtListener != null) {
                    videoViewExtListener.onClickClose();
                }
            }
        });
        ivFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoViewExtListener != null) {
                    videoViewExtListener.onClickFullScreen();
                }
            }
        });
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Progress set by updateSeekBar arrives with fromUser false,
                // so it never feeds back into seekTo.
                if (fromUser) {
                    videoView.seekTo(progress);
                    // Keeps the controller up while dragging, because each change restarts the
                    // hide timer.
                    showController(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ivPlay.setImageResource(R.drawable.video_ic_play);
            }
        });
        // Without an error listener VideoView opens an error dialog, which a window added by a
        // service cannot show.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("error play video: " + what + " " + extra);
                ivPlay.setImageResource(R.drawable.video_ic_play);
                // Returning true reports the error as handled, so VideoView goes no further with
                // it after logging and resetting the icon.
                return true;
            }
        });
    }

    public void setVideoViewExtListener(VideoViewExtListener videoViewExtListener) {
        this.videoViewExtListener = videoViewExtListener;
    }

    // VideoView opens the file once its surface exists and keeps a pending seek and start, so
    // playback may be asked for as soon as the view is attached.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onReady is sent only if a listener is already set at attach, so setVideoViewExtListener
        // must be called before the view is attached.
        if (videoViewExtListener != null) {
            videoViewExtListener.onReady();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both runnables are removed explicitly because updateSeekBar keeps re-posting itself.
        removeCallbacks(hideController);
        removeCallbacks(updateSeekBar);
    }

    public void play(int position, int offsetMs) {
        this.position = position;
        // The path comes from the item at this index in App's list.
        playPath(((App) getContext().getApplicationContext()).getList().get(position).getData(), offsetMs);
    }

    protected void playPath(String path, int offsetMs) {
        videoView.setVideoPath(path);
        videoView.seekTo(offsetMs);
        videoView.start();
        // The pause icon is set right away, before VideoView has actually started playing.
        ivPlay.setImageResource(R.drawable.video_ic_pause);
    }

    public int getPosition() {
        return position;
    }

    public int getCurrentDuration() {
        // The playback position in milliseconds.
        return videoView.getCurrentPosition();
    }

    /**
     * Shows the controller for 3 s (each call restarts the count), or hides it.
     */
    public void showController(boolean show) {
        // Removing both callbacks first means repeated calls never stack two hide timers or two
        // refresh loops.
        removeCallbacks(hideController);
        removeCallbacks(updateSeekBar);
        rlController.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            // One immediate run brings the bar up to date as it appears. After that the runnable
            // re-posts itself.
            updateSeekBar.run();
            postDelayed(hideController, 3000);
        }
    }

    public void pause() {
        videoView.pause();
        ivPlay.setImageResource(R.drawable.video_ic_play);
    }

    public void release() {
        // Hiding first cancels both callbacks, so updateSeekBar does not keep polling after
        // playback stops.
        showController(false);
        videoView.stopPlayback();
    }
}
