/*
 * Shows a full-screen player above the keyguard while local music or a YouTube overlay plays: a
 * clock and date, the track title and round artwork, and transport controls. The activity closes
 * when the user swipes up far enough. onCreate sets the window flags, wires the controls and
 * paints the first state. onPostCreate starts a once-a-second main-thread loop that refreshes the
 * clock, the progress and the dimming. Local play and pause broadcasts, registered between onStart
 * and onStop, and event-bus YouTube state events keep the play icon and artwork in step. Each
 * control checks the YouTube overlay first and falls back to the local playback service only when
 * the overlay or its player view is null.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.view.ImageViewDisc;
import com.ixvodex.media.view.OffScreenDialog;
import com.ixvodex.media.view.OffScreenDialogListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on baseActivity and baseApplication inherited from BaseActivity; baseApplication is cast
 * to App in onCreate for typefaces, theme colours, screen height and the current YouTube item.
 */
public class FakeLockScreen extends BaseActivity {

    private App application;

    private TextView tvTime, tvDate;
    private TextView tvSlide;
    private ImageView ivSlide;
    private RelativeLayout rlMove;
    private ImageViewDisc ivThumbnail;
    private ImageView ivDiscQue;
    private OffScreenDialog offScreenDialog;

    private ImageView ivShuffle, ivPlayPause, ivPrev, ivNext, ivRepeat;
    private TextView tvTitle, tvChannel;
    private TextView tvCurrentTime, tvTotalTime;
    private SeekBar seekBar;

    private Window window;

    private Handler handler;
    /**
     * Counts updateTime ticks since the last finger lift. It starts at 10, so the loop does not
     * dim the screen before the first lift. A touch-down puts it back to 10, so while a finger is
     * down it keeps rising past 4 and never matches.
     */
    private int ticksSinceTouchUp = 10;
    /**
     * Re-posts itself every 1000 ms on the main looper. Its three steps sit in separate try
     * blocks, so a failure in dimming, the clock or the progress read does not stop the other
     * steps or the re-posting at the end.
     */
    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {

            //dim the screen a few seconds after the last touch
            try {
                ticksSinceTouchUp++;
                // After a lift sets the counter to 0, the ticks read 1, 2, 3, 4, so brightness is
                // forced off about four seconds later. The test is equality, so it fires once per
                // lift.
                if (ticksSinceTouchUp == 4) {
                    if (window == null) {
                        window = getWindow();
                    }
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    // A touch-down restores BRIGHTNESS_OVERRIDE_NONE, which hands brightness back
                    // to the system setting.
                    attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
                    window.setAttributes(attrs);
                }
            } catch (Exception ignored) {
            }

            try {
                tvTime.setText(BaseUtil.getTime(Calendar.getInstance().getTimeInMillis(), "kk:mm"));
                // Builds "weekday, month - day" from the three helpers. On the fifth of a month
                // the last part is "5", with no padding.
                tvDate.setText(getDayOfWeek() + ", " + getMonth() + " - " + getDayOfMonth());
            } catch (Exception ignored) {
            }


            //handle ui
            try {
                // The YouTube tracker's second values are formatted as they are, while the local
                // service's values are divided by 1000 first.
                if (OverlayServiceYoutube.overlayServiceYoutube != null &&
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                    tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity,
                            (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getCurrentSecond(),
                            (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()));
                    // The bar holds thousandths of the duration. At 45 of 180 seconds it is set to
                    // 1000 * 45 / 180 = 250.
                    seekBar.setProgress((int) (1000 * OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getCurrentSecond() /
                            OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()));
                    tvTotalTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()));
                } else if (mService != null) {
                    tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, mService.position() / 1000));
                    // Same thousandths scale for the local service: position 30000 of duration
                    // 120000 gives 250.
                    seekBar.setProgress((int) (1000 * mService.position() / mService.duration()));
                    tvTotalTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, mService.duration() / 1000));
                }
            } catch (Exception ignored) {
            }

            // Re-posts only while handler is set. onDestroy clears handler, so the next run ends
            // the loop.
            if (handler != null) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Y of the last touch-down in the root view. It is the origin for both the drag offset and the
     * unlock distance.
     */
    private float yDown;
    /**
     * Taken once from MusicUtils in onCreate. Every use either checks it for null or sits inside a
     * try block.
     */
    private IMediaPlaybackService mService = null;

    /**
     * Handles the local service's play broadcast. It shows the pause icon, starts the artwork spin
     * and reloads the title and art for the service's current audio id.
     */
    private BroadcastReceiver onPlayerResume = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (ivPlayPause != null) {
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
            }

            try {
                ivThumbnail.startAnimationExt();

                // If the id is not in DataHolderNew.listMusicById, the title and artwork keep
                // their previous values.
                AudioData audioData = DataHolderNew.listMusicById.get(mService.getAudioId());
                if (audioData != null) {
                    tvTitle.setText(audioData.getDisplayName());
                    tvChannel.setText("");

                    // A visible arm means the sizing below has already run once, so only the art
                    // is reloaded and the arm swung in. Otherwise the art goes through a target
                    // that sizes the arm after layout.
                    if (ivDiscQue.getVisibility() == View.VISIBLE) {
                        Glide.with(baseActivity).load(audioData.getAlbumArt()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc)).into(ivThumbnail);

                        animationIcDiscQue(true);
                    } else {
                        Glide.with(baseActivity)
                                .load(audioData.getAlbumArt())
                                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc))
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull final Drawable resource, @Nullable final Transition<? super Drawable> transition) {
                                        ivThumbnail.setImageDrawable(resource);

                                        // Posting defers the sizing until ivThumbnail has been
                                        // laid out, so getWidth and getHeight return its measured
                                        // size.
                                        ivThumbnail.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The arm is scaled from the artwork's size. A
                                                    // thumbnail 394 px wide gives a ratio of 0.5 and an
                                                    // arm width of (int) (371 * 0.5) = 185.
                                                    float widthRatio = (float) ivThumbnail.getWidth() / 788;
                                                    float heightRatio = (float) ivThumbnail.getHeight() / 789;

                                                    ivDiscQue.getLayoutParams().width = (int) (371 * widthRatio);
                                                    ivDiscQue.getLayoutParams().height = (int) (336 * heightRatio);

                                                    // The arm rotates about a point 76% across and 27%
                                                    // down. With a width of 185 the pivot X is 140.6.
                                                    ivDiscQue.setPivotX(ivDiscQue.getLayoutParams().width * 76f / 100f);
                                                    ivDiscQue.setPivotY(ivDiscQue.getLayoutParams().height * 27f / 100f);
                                                    // Starts at -45 degrees, the same angle
                                                    // animationIcDiscQue uses for pause, so it swings to
                                                    // 0 only if playback is running.
                                                    ivDiscQue.setRotation(-45);
                                                    ivDiscQue.requestLayout();
                                                    ivDiscQue.setVisibility(View.VISIBLE);

                                                    if (mService != null && mService.isPlaying()) {
                                                        animationIcDiscQue(true);
                                                    }
                                                } catch (Exception e) {
                                                    Log.e("error player fragment: " + e.getMessage());
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Handles the local service's pause broadcast. It shows the play icon, stops the spin and
     * swings the arm back to -45 degrees.
     */
    private BroadcastReceiver onPlayerPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ivPlayPause != null) {
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
            }

            ivThumbnail.clearAnimation();
            animationIcDiscQue(false);
        }
    };

    /**
     * Wires every view and listener, then paints the first state from whichever player is
     * currently playing.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        window = getWindow();
        // These standard flags let the window appear over the keyguard, dismiss a non-secure
        // keyguard, keep the screen on while shown and turn it on at launch.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_fake_lockscreen);

        application = (App) baseApplication;
        try {
            // Seeds the Setting singleton with the DAO. Every later call in this class passes null
            // in its place, so this call comes before them.
            Setting.getInstance(application.appDatabase.settingDao());
        } catch (Exception ignored) {
        }
        tvSlide = findViewById(R.id.fake_lockscreen_tvSlide);
        tvSlide.setTypeface(application.baseTypeface.getMedium());
        ivSlide = findViewById(R.id.fake_lockscreen_ivSlide);
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        ivSlide.startAnimation(slide);

        rlMove = findViewById(R.id.fake_screen_rlMove);

        // A single listener on the root view drives both the auto-dim reset and the swipe-up
        // unlock.
        findViewById(R.id.fake_screen_rlAll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stops the dim countdown and hands brightness back to the system for as
                        // long as the finger is down.
                        ticksSinceTouchUp = 10;
                        try {
                            WindowManager.LayoutParams attrs = getWindow().getAttributes();
                            attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                            getWindow().setAttributes(attrs);
                        } catch (Exception ignored) {
                        }
                        yDown = event.getY();
                        // Returning true on touch-down makes the view send the following move and
                        // up events to this listener. Every other action returns false.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float y = event.getY();
                        // Only an upward drag moves the panel; a drag below the starting point
                        // pins it at 0.
                        if (y < yDown) {
                            rlMove.setTranslationY(y - yDown);
                        } else {
                            rlMove.setTranslationY(0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ticksSinceTouchUp = 0;
                        //handle swipe unlock screen
                        if (event.getY() - yDown < -application.heightPixels / 3) {
                            finish();
                        } else {
                            // A shorter drag, or a cancel, lets the panel slide back to 0 over 200
                            // ms.
                            rlMove.animate().translationY(0).setDuration(200).start();
                        }
                        break;
                }

                return false;
            }
        });

        //controller
        ivPlayPause = findViewById(R.id.btnPlayPause);
        // Toggles the player that owns playback. The YouTube state comes from its tracker and the
        // local state from isPlaying. The icon itself is updated later by the broadcasts or
        // events.
        ivPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                            OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.pause();
                        } else {
                            OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.play();
                        }
                    } else if (mService != null) {
                        if (mService.isPlaying())
                            mService.pause();
                        else
                            mService.play();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        ivPrev = findViewById(R.id.btnPrev);
        ivNext = findViewById(R.id.btnNext);
        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.prev();
                    } else if (mService != null) {
                        mService.prev();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.next();
                    } else if (mService != null) {
                        mService.next();
                    }
                } catch (Exception ignored) {
                }
            }
        });
        ivShuffle = findViewById(R.id.fake_lockscreen_controller_btnShuffle);
        ivRepeat = findViewById(R.id.btnRepeat);
        // Toggles shuffle between 0 and 1; any nonzero stored value counts as on. The icon and
        // toast change here, before the service is told.
        ivShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (Setting.getInstance(null).shuffleMode != 0) {
                        Setting.getInstance(null).setShuffleMode(0);

                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                        Toast.makeText(baseActivity, getString(R.string.shuffle_off_notif), Toast.LENGTH_SHORT).show();
                    } else {
                        Setting.getInstance(null).setShuffleMode(1);

                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                        Toast.makeText(baseActivity, getString(R.string.shuffle_on_notif), Toast.LENGTH_SHORT).show();
                    }
                    // The stored setting and icon are already changed, so if mService is null only
                    // this last call is skipped, inside the try block.
                    mService.setShuffleMode(Setting.getInstance(null).shuffleMode);
                } catch (Exception ignored) {
                }
            }
        });
        ivRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Cycles the repeat mode 0, 1, 2, then back to 0. The switch below maps 1 to
                    // repeat-current, 2 to repeat-all, and anything else to off.
                    int mode = (Setting.getInstance(null).repeatMode + 1) % 3;
                    Setting.getInstance(null).setRepeatMode(mode);

                    switch (Setting.getInstance(null).repeatMode) {
                        case 1:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                            Toast.makeText(baseActivity, getString(R.string.repeat_current_notif), Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                            Toast.makeText(baseActivity, getString(R.string.repeat_all_notif), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                            Toast.makeText(baseActivity, getString(R.string.repeat_off_notif), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    mService.setRepeatMode(mode);
                } catch (Exception ignored) {
                }
            }
        });
        // Paints the shuffle and repeat icons from the stored settings, using the same mapping as
        // the click handlers.
        try {
            if (Setting.getInstance(null).shuffleMode != 0) {
                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
            } else {
                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
            }
            switch (Setting.getInstance(null).repeatMode) {
                case 1:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                    break;
                case 2:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                    break;
                default:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                    break;
            }
        } catch (Exception ignored) {
        }

        tvCurrentTime = findViewById(R.id.tvCurrentTime);
        tvCurrentTime.setTypeface(application.baseTypeface.getRegular());
        seekBar = findViewById(R.id.progressBar);
        tvTotalTime = findViewById(R.id.tvTotalTime);
        tvTotalTime.setTypeface(application.baseTypeface.getRegular());
        // The bar is read in thousandths of the duration, the same scale that updateTime writes.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    try {
                        if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                            // While dragging, only the time label changes. For a 200-second video
                            // at progress 250, the label shows 200 * 250 / 1000 = 50 seconds.
                            tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration() * progress / 1000L,
                                    (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()));
                        } else if (mService != null) {
                            // The service duration is scaled to the progress first, then divided
                            // by 1000 for formatting. A duration of 120000 at progress 500 gives
                            // 60000 and then 60.
                            tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, (mService.duration() * progress / 1000) / 1000));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        // The seek happens only on release. For a 200-second video at progress
                        // 500, the player seeks to 100 seconds.
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.seekTo(OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration() * seekBar.getProgress() / 1000f);
                    } else if (mService != null) {
                        mService.seek(mService.duration() * seekBar.getProgress() / 1000);
                    }
                } catch (Exception ignored) {
                }
            }
        });


        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(application.baseTypeface.getRegular());
        tvChannel = findViewById(R.id.tvChannel);
        tvChannel.setTypeface(application.baseTypeface.getRegular());

        ivThumbnail = findViewById(R.id.ivThumbnail);
        ivDiscQue = findViewById(R.id.ivDiscQue);

        tvTime = findViewById(R.id.fake_screen_tvTime);
        tvTime.setTypeface(application.baseTypeface.getLight());

        tvDate = findViewById(R.id.fake_screen_tvDate);
        tvDate.setTypeface(application.baseTypeface.getLight());

        // An overlay dialog inside the layout. Closing it finishes the activity; confirming it
        // hides the dialog, dims the screen and resumes YouTube playback.
        offScreenDialog = findViewById(R.id.offScreenDialog);
        offScreenDialog.setOffScreenDialogListener(new OffScreenDialogListener() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onClickOk() {
                offScreenDialog.setVisibility(View.GONE);
                try {
                    if (window == null) {
                        window = getWindow();
                    }
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
                    window.setAttributes(attrs);

                    // If no YouTube overlay exists, this throws inside the try block after the
                    // dimming has already been applied.
                    OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.play();
                } catch (Exception ignored) {
                }
            }
        });

        // The boolean extra "offScreenDialog" chooses between showing the dialog and dimming at
        // once. Without extras, getBoolean throws and neither branch runs.
        try {
            Bundle bundle = getIntent().getExtras();

            if (bundle.getBoolean("offScreenDialog")) {
                offScreenDialog.setVisibility(View.VISIBLE);
            } else {
                offScreenDialog.setVisibility(View.GONE);

                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
                window.setAttributes(attrs);
            }
        } catch (Exception ignored) {
        }

        // YouTube playback is checked first. The local service is used only when the overlay is
        // absent or not in the PLAYING state, and the paused look is shown when neither is
        // playing.
        mService = MusicUtils.INSTANCE.getSService();
        try {
            if (OverlayServiceYoutube.overlayServiceYoutube != null && (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                ivThumbnail.startAnimationExt();
                // The title and art come from App's current YouTube item. If it is null, only the
                // pause icon and spin are set.
                ResultYoutubeV3.Search playerViewItem = application.getCurrentYoutubeItem();
                if (playerViewItem != null) {
                    tvTitle.setText(playerViewItem.getName());
                    tvChannel.setText("");
                    Glide.with(baseActivity)
                            .load(playerViewItem.getThumbnail())
                            .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc))
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull final Drawable resource, @Nullable final Transition<? super Drawable> transition) {
                                    ivThumbnail.setImageDrawable(resource);
                                    ivThumbnail.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                float widthRatio = (float) ivThumbnail.getWidth() / 788;
                                                float heightRatio = (float) ivThumbnail.getHeight() / 789;

                                                ivDiscQue.getLayoutParams().width = (int) (371 * widthRatio);
                                                ivDiscQue.getLayoutParams().height = (int) (336 * heightRatio);

                                                ivDiscQue.setPivotX(ivDiscQue.getLayoutParams().width * 76f / 100f);
                                                ivDiscQue.setPivotY(ivDiscQue.getLayoutParams().height * 27f / 100f);
                                                ivDiscQue.setRotation(-45);
                                                ivDiscQue.requestLayout();
                                                ivDiscQue.setVisibility(View.VISIBLE);

                                                // The YouTube state is read again after layout, so a
                                                // pause that arrives before this runnable leaves the
                                                // arm at -45 degrees.
                                                if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                                                    animationIcDiscQue(true);
                                                }
                                            } catch (Exception e) {
                                                Log.e("error player fragment: " + e.getMessage());
                                            }
                                        }
                                    });
                                }
                            });
                }
            } else if (mService != null && mService.isPlaying()) {
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                ivThumbnail.startAnimationExt();

                // Same lookup as the resume receiver; an unknown audio id leaves the title and art
                // unset.
                AudioData audioData = DataHolderNew.listMusicById.get(mService.getAudioId());
                if (audioData != null) {
                    tvTitle.setText(audioData.getDisplayName());
                    tvChannel.setText("");

                    Glide.with(baseActivity).load(audioData.getAlbumArt()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc)).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull final Drawable resource, @Nullable final Transition<? super Drawable> transition) {
                            ivThumbnail.setImageDrawable(resource);
                            ivThumbnail.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        float widthRatio = (float) ivThumbnail.getWidth() / 788;
                                        float heightRatio = (float) ivThumbnail.getHeight() / 789;

                                        ivDiscQue.getLayoutParams().width = (int) (371 * widthRatio);
                                        ivDiscQue.getLayoutParams().height = (int) (336 * heightRatio);

                                        ivDiscQue.setPivotX(ivDiscQue.getLayoutParams().width * 76f / 100f);
                                        ivDiscQue.setPivotY(ivDiscQue.getLayoutParams().height * 27f / 100f);
                                        ivDiscQue.setRotation(-45);
                                        ivDiscQue.requestLayout();
                                        ivDiscQue.setVisibility(View.VISIBLE);

                                        if (mService != null && mService.isPlaying()) {
                                            animationIcDiscQue(true);
                                        }
                                    } catch (Exception e) {
                                        Log.e("error player fragment: " + e.getMessage());
                                    }
                                }
                            });
                        }
                    });
                }
            } else {
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                ivThumbnail.clearAnimation();
            }
        } catch (Exception e) {
            Log.e("error set up fake lock screen " + e.getMessage());
        }

        // In the light theme, the clock, date, title, channel and slide hint are recoloured dark,
        // and a dark slide-up icon is used.
        if (!application.isDarkTheme()) {
            tvTime.setTextColor(application.getColorDark());
            tvDate.setTextColor(application.getColorDark());
            tvTitle.setTextColor(application.getColorDark());
            tvChannel.setTextColor(application.getColorDark());
            ivSlide.setImageResource(R.drawable.ic_slide_up_dark);

            tvSlide.setTextColor(application.getColorDark());
        }
    }

    /**
     * Swings the arm to 0 degrees for playing or -45 for paused over 1200 ms. It returns early if
     * the view was never bound.
     */
    private void animationIcDiscQue(boolean isPlaying) {
        if (ivDiscQue == null) {
            return;
        }

        float value;
        if (isPlaying) {
            value = 0f;
        } else {
            value = -45f;
        }
        ivDiscQue.animate().rotation(value).setDuration(1200).start();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Started here, after onCreate has bound every view that the first updateTime run touches.
        // The Handler is bound to the main looper, so the loop runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        handler.post(updateTime);
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and removed in onStop, so the play and pause broadcasts update the
        // views only while the activity is started.
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerResume, new IntentFilter(MediaPlaybackService.Companion.getPLAY_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerPause, new IntentFilter(MediaPlaybackService.Companion.getPAUSE_ACTION()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerResume);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerPause);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reacts to YouTube player events on the main thread. A state change swaps the icon, spin,
     * title and art, and a stop event closes the screen.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent eventBusEvent) {
        super.onMessageEvent(eventBusEvent);
        Log.v("onMessageEvent faceLockScreen: " + eventBusEvent.getAction());
        try {
            switch (eventBusEvent.getAction()) {
                case "action_youtube_player_state_change":
                    if (eventBusEvent.getPlayerState() == PlayerConstants.PlayerState.PLAYING) {
                        ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                        ivThumbnail.startAnimationExt();

                        ResultYoutubeV3.Search playerViewItem = application.getCurrentYoutubeItem();
                        // Without a current YouTube item, the pause icon and spin stay set but the
                        // title and artwork keep their previous values.
                        if (playerViewItem == null) {
                            return;
                        }
                        tvTitle.setText(playerViewItem.getName());
                        tvChannel.setText("");

                        // Same visible-arm shortcut as the resume receiver: reuse the sized arm,
                        // or size it once after layout.
                        if (ivDiscQue.getVisibility() == View.VISIBLE) {
                            Glide.with(baseActivity).load(playerViewItem.getThumbnail()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc)).into(ivThumbnail);

                            animationIcDiscQue(true);
                        } else {
                            Glide.with(baseActivity)
                                    .load(playerViewItem.getThumbnail())
                                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_disc))
                                    .into(new SimpleTarget<Drawable>() {
                                        @Override
                                        public void onResourceReady(@NonNull final Drawable resource, @Nullable final Transition<? super Drawable> transition) {
                                            ivThumbnail.setImageDrawable(resource);

                                            ivThumbnail.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        float widthRatio = (float) ivThumbnail.getWidth() / 788;
                                                        float heightRatio = (float) ivThumbnail.getHeight() / 789;

                                                        ivDiscQue.getLayoutParams().width = (int) (371 * widthRatio);
                                                        ivDiscQue.getLayoutParams().height = (int) (336 * heightRatio);

                                                        ivDiscQue.setPivotX(ivDiscQue.getLayoutParams().width * 76f / 100f);
                                                        ivDiscQue.setPivotY(ivDiscQue.getLayoutParams().height * 27f / 100f);
                                                        ivDiscQue.setRotation(-45);
                                                        ivDiscQue.requestLayout();
                                                        ivDiscQue.setVisibility(View.VISIBLE);

                                                        if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                                                            animationIcDiscQue(true);
                                                        }
                                                    } catch (Exception e) {
                                                        Log.e("error player fragment: " + e.getMessage());
                                                    }
                                                }
                                            });
                                        }
                                    });
                        }
                    } else {
                        // Any state other than PLAYING, including buffering, shows the play icon
                        // and swings the arm back.
                        ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                        ivThumbnail.clearAnimation();

                        animationIcDiscQue(false);
                    }
                    break;
                // Stopping the YouTube player also closes this screen.
                case "action_stop_youtube_player":
                    finish();
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ivSlide != null) {
            // Stops the looping slide-up hint before the views go away.
            ivSlide.getAnimation().cancel();
            ivSlide.clearAnimation();
        }
        if (handler != null) {
            // Drops the pending updateTime post. Clearing the field also stops updateTime from
            // re-posting if it runs again.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Maps the Calendar weekday constant to a localised string resource. It returns "N/A" if
     * nothing matches or getString throws.
     */
    private String getDayOfWeek() {
        try {
            switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    return getString(R.string.lock_screen_main_day_of_week_cn);
                case Calendar.MONDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t2);
                case Calendar.TUESDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t3);
                case Calendar.WEDNESDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t4);
                case Calendar.THURSDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t5);
                case Calendar.FRIDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t6);
                case Calendar.SATURDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t7);
            }
        } catch (Exception ignored) {
        }
        return "N/A";
    }

    private String getMonth() {
        try {
            // Calendar.MONTH is zero-based, so the month constants are matched directly instead of
            // raw numbers. Any failure also falls through to "N/A".
            switch (Calendar.getInstance().get(Calendar.MONTH)) {
                case Calendar.JANUARY:
                    return getString(R.string.lock_screen_main_month_1);
                case Calendar.FEBRUARY:
                    return getString(R.string.lock_screen_main_month_2);
                case Calendar.MARCH:
                    return getString(R.string.lock_screen_main_month_3);
                case Calendar.APRIL:
                    return getString(R.string.lock_screen_main_month_4);
                case Calendar.MAY:
                    return getString(R.string.lock_screen_main_month_5);
                case Calendar.JUNE:
                    return getString(R.string.lock_screen_main_month_6);
                case Calendar.JULY:
                    return getString(R.string.lock_screen_main_month_7);
                case Calendar.AUGUST:
                    return getString(R.string.lock_screen_main_month_8);
                case Calendar.SEPTEMBER:
                    return getString(R.string.lock_screen_main_month_9);
                case Calendar.OCTOBER:
                    return getString(R.string.lock_screen_main_month_10);
                case Calendar.NOVEMBER:
                    return getString(R.string.lock_screen_main_month_11);
                case Calendar.DECEMBER:
                    return getString(R.string.lock_screen_main_month_12);
            }
        } catch (Exception ignored) {
        }
        return "N/A";
    }

    private String getDayOfMonth() {
        // Appending "" turns the day number into its plain decimal text, for example "5" or "28".
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "";
    }
}
