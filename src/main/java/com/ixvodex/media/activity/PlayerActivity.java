/*
 * Runs the full-screen now-playing screen, which shows and controls either local playback through
 * IMediaPlaybackService or a YouTube video held by the static OverlayServiceYoutube instance; most
 * handlers check the YouTube overlay first and fall back to the local service. updateInformation
 * rebuilds title, art, playlist state and, when needed, the local queue; it runs from onResume and
 * from four local broadcast receivers that live between onStart and onStop, while a one-second
 * runnable keeps the clock and seek bar current. A five-page ViewPager builds its pages lazily and
 * caches them: the disc art (0), EqTabSetting (1), BoosterSetting (2), VisualizerExt (3) and
 * lyrics (4). Building a page is what sets fields such as ivAlbum, visualizerExt and lyric, so
 * code touching them checks for null first. A background thread feeds samples to the visualizer,
 * and event-bus messages fade a popup backdrop and mirror the YouTube player state.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.tabs.TabLayout;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.ads.BannerExt;
import com.huyanh.base.ads.BannerExtListener;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.FFmpegMediaPlayer;
import com.ixvodex.media.app.App;
import com.ixvodex.media.manager.PopupWindowExt;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.view.BoosterSetting;
import com.ixvodex.media.view.EqSettingListener;
import com.ixvodex.media.view.EqTabSetting;
import com.ixvodex.media.view.ImageViewDisc;
import com.ixvodex.media.view.SettingTab;
import com.ixvodex.media.view.VisualizerExt;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.Date;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen state is split between the local service handle taken once in onCreate and the YouTube
 * overlay read live from its static field, so a source switch is picked up on the next event or
 * refresh without rebinding anything.
 */
public class PlayerActivity extends BaseActivity {
    /**
     * Shared settings object that stores shuffle mode, repeat mode, current song, current folder
     * and EQ preset; this screen reads it for initial icons and writes to it whenever the user
     * changes a mode, so the choice outlasts the screen.
     */
    private Setting setting;
    private App application;
    /**
     * Assigned only in onCreate from MusicUtils, so it is a snapshot taken at creation; when it is
     * null, local controls reach a NullPointerException that their try blocks swallow, and
     * updateInformation blanks the screen.
     */
    private IMediaPlaybackService mService = null;
    private TextView tvTitle;
    private TextView tvArtName, tvArtArtist;
    /**
     * Stays null until ViewPager page 0 is instantiated, and is hidden (GONE) once a banner ad
     * loads on that page; every caller checks both conditions before spinning or loading art.
     */
    private ImageViewDisc ivAlbum;
    /**
     * Arm image drawn over the disc; sized and pivoted only after the art loads through
     * simpleTarget, then rotated between -45 and 0 degrees by animationIcDiscQue.
     */
    private ImageView ivDiscQue;
    private ImageView ivBgNew;
    private TextView tvCurrentTime, tvTotalTime;
    private SeekBar seekBar;
    private ViewPager viewPager;
    private TextView lyric;
    private TabLayout tabLayout;
    private RelativeLayout rlPoweredYoutube;
    private RelativeLayout rlAds;
    private BannerExt thumbnailAds;
    private ImageView ivFavorite, ivPlayPause;
    private ImageView ivShuffle, ivRepeat;
    /**
     * Holds the title while page 0 does not exist yet; instantiateItem copies it into tvArtName if
     * it is non-empty, so text set before the first page build still appears.
     */
    private String artName;
    /**
     * Same buffering as artName for the artist line; YouTube paths store an empty string here
     * because they show no artist.
     */
    private String artArtist;
    /**
     * The local AudioData whose title is on screen; set at the end of the local path of
     * updateInformation and cleared by updateToBlank, and the playlist button does nothing for
     * local songs while it is null.
     */
    private AudioData shownSong;
    private ConstraintLayout clSeekbar, clController;
    /**
     * Created with page 3 and read from both the UI thread and the visualizer thread; until that
     * page exists the thread sleeps 1000 ms per pass instead of pushing data.
     */
    private VisualizerExt visualizerExt;
    /**
     * Kept so onResume, onActivityResult and the YouTube stop event can reach the cached EQ and
     * booster pages.
     */
    private InformationPagerAdapter informationPagerAdapter;
    /**
     * Glide target used only when page 0 is built: instead of loading straight into ivAlbum it
     * receives the drawable, sets it, and then lays out the arm image relative to the disc size.
     */
    private SimpleTarget<Drawable> simpleTarget = new SimpleTarget<Drawable>() {
        // Runs on the UI thread when Glide delivers the image; a late delivery after the ad has
        // hidden the disc is ignored.
        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            if (ivAlbum == null || ivAlbum.getVisibility() == View.GONE) {
                return;
            }
            ivAlbum.setImageDrawable(resource);
            // The arm sizing reads ivAlbum's measured width and height, which are zero until a
            // layout pass has happened, so this work is posted 400 ms later on the view's queue
            // rather than done inline.
            ivAlbum.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ivDiscQue == null || ivDiscQue.getVisibility() == View.GONE)
                        return;
                    try {
                        // Scales a 788 by 789 reference box to the real disc size; for example a
                        // disc 394 px wide gives scale_x 0.5, so the arm width becomes (int)(0.5 *
                        // 371) = 185 px.
                        float scale_x = ivAlbum.getWidth() / (float) 788;
                        float scale_y = ivAlbum.getHeight() / (float) 789;
                        ivDiscQue.getLayoutParams().width = (int) (scale_x * 371);
                        ivDiscQue.getLayoutParams().height = (int) (scale_y * 336);
                        // Pivot sits at 76 percent of the arm's width and 27 percent of its
                        // height; with a 185 by 168 arm that is pivotX 140.6 and pivotY 45.36, so
                        // later rotations swing around that point.
                        ivDiscQue.setPivotX(76 * ivDiscQue.getLayoutParams().width / (float) 100);
                        ivDiscQue.setPivotY(27*ivDiscQue.getLayoutParams().height/(float)100);
                        // -45 degrees is the resting angle; animationIcDiscQue turns it to 0 while
                        // something plays and back to -45 when playback stops.
                        ivDiscQue.setRotation(-45);
                        ivDiscQue.requestLayout();
                        ivDiscQue.setVisibility(View.VISIBLE);
                        // The arm is swung in if either source is playing at the moment the art
                        // arrives, because no play event may follow for an already running track.
                        if ((mService != null && mService.isPlaying()) || (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING))
                            animationIcDiscQue(true);
                    } catch (Exception ex) {
                        // Any failure here only leaves the arm unsized; the disc image itself has
                        // already been set above.
                        com.huyanh.base.util.Log.e("error player fragment: " + ex.getMessage());
                    }
                }
            }, 400);
        }
    };
    /**
     * Full-screen backdrop behind popups; onMessageEvent fades it to alpha 1 and shows it, or
     * fades it to 0 and hides it when the fade ends.
     */
    private View bgPopupWindow;

    /**
     * Wires every view and listener once; track details are not filled here but in onResume
     * through updateInformation, which runs after this method.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fragment_player);
        bgPopupWindow = findViewById(R.id.fragment_player_bgPopupWindow);
        // baseApplication is provided by BaseActivity; the cast gives access to the database,
        // theme flag and current YouTube item used throughout.
        application = (App) baseApplication;
        setting = Setting.getInstance(application.appDatabase.settingDao());
        // Captured once; see the field comment for what happens when the service is not available
        // yet.
        mService = MusicUtils.INSTANCE.getSService();
        ivBgNew = findViewById(R.id.fplayer_iv_bg_new);
        viewPager = findViewById(R.id.vp_information);
        seekBar = findViewById(R.id.fplayer_seek);
        tvCurrentTime = findViewById(R.id.fplayer_tv_current_time);
        tvTotalTime = findViewById(R.id.fplayer_tv_total_time);
        ivPlayPause = findViewById(R.id.fplayer_play_pause);
        tvTitle = findViewById(R.id.player_tv_title);
        rlPoweredYoutube = findViewById(R.id.player_rl_youtube);
        ivFavorite = findViewById(R.id.player_iv_favourite);
        ImageView ivNext = findViewById(R.id.fplayer_next);
        ImageView ivPrev = findViewById(R.id.fplayer_prev);
        ivShuffle = findViewById(R.id.fplayer_iv_linear);
        ivRepeat = findViewById(R.id.fplayer_iv_loop);
        tabLayout = findViewById(R.id.player_tab_layout);
        clSeekbar = findViewById(R.id.cl_player_activity_seekbar);
        clController = findViewById(R.id.cl_player_activity_controller);
        // This is the visualizer feed. It pulls up to 4096 float samples per pass from
        // FFmpegMediaPlayer.af and uses only the returned length. It polls every 80 ms while the
        // visualizer page exists and local playback runs, and every 1000 ms otherwise. It ends
        // once the screen is destroyed, and any exception ends it for good.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // One 4096-float buffer is reused on every pass; af fills it and returns the count
                // used, which sizes the byte copy below.
                int size = 4096;
                float[] samples = new float[size];
                // Fingerprint of four sample positions (0, 10, 20 and 30); when af leaves those
                // unchanged the pass is skipped, so identical frames are not re-sent to the view.
                float[] lastSamples = {0, 0, 0, 0};
                try {
                    while (!isDestroyed()) {
                        int len = FFmpegMediaPlayer.af(samples);
                        int timeSleep = 80;
                        // Data is pushed only while the visualizer page exists and the local
                        // service reports playing; YouTube playback and pauses fall into the 1000
                        // ms branch.
                        if (visualizerExt != null && mService != null && mService.isPlaying()) {
                            // Gain read from the view each pass and multiplied into every sample
                            // before conversion to bytes.
                            float value = visualizerExt.getValue();
                            // only push new data when the sampled values changed
                            if (!(lastSamples[0]==samples[0] &&
                                    lastSamples[1]==samples[10] &&
                                    lastSamples[2]==samples[20] &&
                                    lastSamples[3]==samples[30])) {
                                lastSamples[0] = samples[0];
                                lastSamples[1] = samples[10];
                                lastSamples[2] = samples[20];
                                lastSamples[3] = samples[30];
                                // A fresh array per update is needed because it is handed to a
                                // UI-thread runnable; reusing one would let the next pass
                                // overwrite data the view has not drawn yet.
                                byte[] rawBytes = new byte[len];
                                for (int i = 0; i < len; i++) {
                                    // The Java cast truncates the product to an int and keeps its
                                    // low 8 bits, so 0.5 * 200 gives 100 while 1.5 * 200 gives
                                    // 300, which wraps to 44.
                                    rawBytes[i] = (byte) (samples[i] * value);
                                }
                                // setRawAudioBytes touches a view, so it is posted to the UI
                                // thread; the null check inside repeats the outer one because the
                                // runnable runs later.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (visualizerExt != null) {
                                            visualizerExt.setRawAudioBytes(rawBytes);
                                        }
                                    }
                                });
                            }
                        } else timeSleep = 1000;
                        sleep(timeSleep);
                    }
                } catch (Exception ex) {
                    Log.e("error visualizer run: " + ex.getMessage());
                }
            }
        }.start();
        // The adapter must exist before setupWithViewPager at the tab section, which creates one
        // tab per page from getCount.
        informationPagerAdapter = new InformationPagerAdapter();
        viewPager.setAdapter(informationPagerAdapter);
        // Only scroll-state changes matter here; they pause the visualizer during a swipe and
        // restart the right page's animation when the pager settles.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Nothing to pause or resume until page 3 has been created, which is also the
                // point where visualizerExt stops being null.
                if (visualizerExt == null)
                    return;
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Drawing stops as soon as a drag starts; it is restarted only when the
                        // pager settles on page 3, here or in refreshNow, so it stays stopped on
                        // other pages.
                        visualizerExt.setRunning(false);
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        // On settle the current page decides: page 0 restarts or clears the disc
                        // spin to match the service, page 3 resumes the visualizer, other pages do
                        // nothing.
                        if (viewPager == null)
                            return;
                        switch (viewPager.getCurrentItem()) {
                            case 0:
                                // The service calls can throw; the empty catch leaves the disc as
                                // it was in that case.
                                try {
                                    if (mService == null || ivAlbum == null) {
                                        return;
                                    }
                                    if (mService.isPlaying()) {
                                        if (ivAlbum.getVisibility() != View.GONE)
                                            ivAlbum.startAnimationExt();
                                    } else {
                                        if (ivAlbum.getVisibility() != View.GONE)
                                            ivAlbum.clearAnimation();
                                    }
                                } catch (Exception ex) {
                                }
                                break;
                            case 3:
                                visualizerExt.setRunning(true);
                                break;
                        }
                        break;
                }
            }
        });
        // The code treats seek-bar progress as thousandths of the track length, both when mapping
        // a drag to time here and when refreshNow sets progress from the play position.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // -1 means no user drag is pending; onProgressChanged stores the dragged value and
            // onStopTrackingTouch consumes it and resets it.
            private int progress = -1;
            @Override
            public void onProgressChanged(SeekBar seekBar, int mProgress, boolean fromUser) {
                // Ignores programmatic changes such as refreshNow's setProgress, so only a user
                // drag updates the label or leads to a seek; it also returns when neither player
                // is available.
                if (!fromUser || (mService == null && OverlayServiceYoutube.overlayServiceYoutube == null))
                    return;
                progress = mProgress;
                try {
                    // While dragging only the time label changes; the actual seek waits for the
                    // finger to lift.
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        // The YouTube tracker reports seconds, so duration times progress over
                        // 1000 gives seconds directly; a 200 s video at progress 250 shows 50 s.
                        tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity,
                                ((long)OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()) * (long) progress / 1000,
                                (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()));
                    }
                    else {
                        // mDuration is in milliseconds, so dividing by 1000 twice gives seconds;
                        // with mDuration 240000 and progress 500 the label shows 120 s.
                        tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity,
                                mDuration * (long) progress / 1000 / 1000));
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting without having dragged (progress still -1) does nothing, so a tap on the
                // thumb does not seek.
                try {
                    if (progress != -1) {
                        if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                            // The float division gives a fractional second for the YouTube player;
                            // a 200 s video at progress 250 seeks to 50.0 s.
                            OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.seekTo(OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration() * progress / 1000f);
                        }
                        else if (mService != null) {
                            // mDuration is a long, so the product stays in long range; 240000 ms
                            // at progress 500 seeks to 120000 ms.
                            mService.seek(mDuration * progress / 1000);
                        }
                        // Cleared only after a seek path was taken, so the next release without a
                        // drag is ignored.
                        progress = -1;
                    }
                } catch (Exception ex) {

                }
            }
        });
        // Play/pause chooses its target in three steps: an active YouTube overlay, then a
        // remembered YouTube item that needs its service started, then the local service.
        ivPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With the overlay active only PLAYING and PAUSED are toggled; in any other
                    // player state the tap changes nothing but still returns before the local
                    // branch.
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                            ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                            OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.pause();
                        }
                        else if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PAUSED) {
                            ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                            OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.play();
                        }
                        return;
                    }
                }
                catch (Exception ex) {
                    // An exception here is logged and control falls through to the local and
                    // restart branches below.
                    Log.e("error btn play pause: " + ex.getMessage());
                }
                // When YouTube was the last source but its overlay is gone, the tap starts
                // OverlayServiceYoutube instead of touching the local player.
                if (application.isYoutubeLast()) {
                    if (OverlayServiceYoutube.overlayServiceYoutube == null) {
                        Intent intent = new Intent(baseActivity, OverlayServiceYoutube.class);
                        startService(intent);
                    }
                }
                else {
                    try {
                        // The local branch updates the disc and arm directly; the play/pause icon
                        // is left to updateInformation, the refresh loop and the broadcast
                        // receivers.
                        if (mService.isPlaying()) {
                            mService.pause();
                            if (ivAlbum.getVisibility() != View.GONE)
                                ivAlbum.clearAnimation();
                            animationIcDiscQue(false);
                        } else {
                            mService.play();
                            if (ivAlbum.getVisibility() != View.GONE)
                                ivAlbum.startAnimationExt();
                            animationIcDiscQue(true);
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        });
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each skip goes to the YouTube overlay when it is active and otherwise to the
                // local service; a missing service throws into the empty catch, so the tap is
                // ignored.
                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.next();
                    }
                    else {
                        mService.next();
                    }
                } catch (Exception ex) {

                }
            }
        });
        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.prev();
                    }
                    else {
                        mService.prev();
                    }
                } catch (Exception ex) {

                }
            }
        });
        // Two-way toggle: any mode other than SHUFFLE_NONE, including SHUFFLE_AUTO, counts as on
        // and is switched off; off switches to SHUFFLE_NORMAL. Service and setting get the same
        // value so they stay in step.
        ivShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The icon is changed before the service call, so if the service throws the
                    // icon already shows the new mode while the setting keeps the old one.
                    if (setting.shuffleMode != SHUFFLE_NONE) {
                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                        mService.setShuffleMode(SHUFFLE_NONE);
                        setting.setShuffleMode(SHUFFLE_NONE);
                    } else {
                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                        mService.setShuffleMode(SHUFFLE_NORMAL);
                        setting.setShuffleMode(SHUFFLE_NORMAL);
                    }
                } catch (Exception ex) {
                }
            }
        });
        // Cycles REPEAT_CURRENT to REPEAT_ALL to REPEAT_NONE and back to REPEAT_CURRENT; any
        // unknown stored value falls to the default case and becomes REPEAT_CURRENT. The icon
        // always shows the mode just chosen.
        ivRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    switch (setting.repeatMode){
                        case REPEAT_CURRENT:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                            mService.setRepeatMode(REPEAT_ALL);
                            setting.setRepeatMode(REPEAT_ALL);
                            break;
                        case REPEAT_ALL:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                            mService.setRepeatMode(REPEAT_NONE);
                            setting.setRepeatMode(REPEAT_NONE);
                            break;
                        default:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                            mService.setRepeatMode(REPEAT_CURRENT);
                            setting.setRepeatMode(REPEAT_CURRENT);
                            break;
                    }
                } catch (Exception ex) {
                    
                }
            }
        });
        // Creates five tabs from the adapter's count, which is what lets getTabAt(0) through
        // getTabAt(4) below return tabs.
        tabLayout.setupWithViewPager(viewPager);
        // Page 0 is the starting page, so tab 0 starts with the selected icon for the current
        // theme; the light theme also darkens the seek bar, controller and tab bar backgrounds.
        if (application.isDarkTheme()) {
            tabLayout.setTabTextColors(ContextCompat.getColor(baseActivity, R.color.bottom_bar_text_color),
                    ContextCompat.getColor(baseActivity, R.color.bottom_bar_text_color_selected));
            tabLayout.getTabAt(0).setIcon(R.drawable.ext_ic_player_bottom_art_selected);
        } else {
            tabLayout.getTabAt(0).setIcon(R.drawable.ext_ic_player_bottom_art_selected_dark);
            clSeekbar.setBackgroundColor(ContextCompat.getColor(baseActivity, com.huyanh.base.R.color.black40));
            clController.setBackgroundColor(ContextCompat.getColor(baseActivity, com.huyanh.base.R.color.black40));
            tabLayout.setBackgroundColor(ContextCompat.getColor(baseActivity, com.huyanh.base.R.color.black40));
            tabLayout.setTabTextColors(ContextCompat.getColor(baseActivity, R.color.bottom_bar_text_color),
                    ContextCompat.getColor(baseActivity, R.color.bottom_bar_text_color_selected_dark));
        }
        // Tabs 1 to 4 start with their unselected icons; the selection listener swaps icons from
        // then on.
        tabLayout.getTabAt(1).setIcon(R.drawable.ext_ic_player_bottom_equalizer);
        tabLayout.getTabAt(2).setIcon(R.drawable.ext_ic_player_bottom_boost);
        tabLayout.getTabAt(3).setIcon(R.drawable.ext_ic_player_bottom_visualizer);
        tabLayout.getTabAt(4).setIcon(R.drawable.ext_ic_player_bottom_lyric);
        // Selection and reselection share one handler, and unselection restores the plain icon, so
        // exactly the current tab shows a selected icon once both posts have run.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabReselected(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Both icon swaps run 100 ms later on the shared handler, each reading the tab
                // position at that moment; the plain icons do not depend on the theme.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (tab.getPosition()) {
                            case 0:
                                tab.setIcon(R.drawable.ext_ic_player_bottom_art);
                                break;
                            case 1:
                                tab.setIcon(R.drawable.ext_ic_player_bottom_equalizer);
                                break;
                            case 2:
                                tab.setIcon(R.drawable.ext_ic_player_bottom_boost);
                                break;
                            case 3:
                                tab.setIcon(R.drawable.ext_ic_player_bottom_visualizer);
                                break;
                            case 4:
                                tab.setIcon(R.drawable.ext_ic_player_bottom_lyric);
                                break;
                        }
                    }
                }, 100);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A selected or re-tapped tab gets the selected icon for the current theme.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The selected variant differs by theme: the plain name for the dark theme
                        // and the _dark suffix for the light theme.
                        switch (tab.getPosition()) {
                            case 0:
                                if (application.isDarkTheme())
                                    tab.setIcon(R.drawable.ext_ic_player_bottom_art_selected);
                                else
                                    tab.setIcon(R.drawable.ext_ic_player_bottom_art_selected_dark);
                                break;
                            case 1:
                                if (application.isDarkTheme())
                                    tab.setIcon(R.drawable.ext_ic_player_bottom_equalizer_selected);
                                else
                                    tab.setIcon(R.drawable.ext_ic_player_bottom_equalizer_selected_dark);
                                break;
                            case 2:
                                if (application.isDarkTheme())
                                    tab.setIcon(R.drawable.ext_ic_player_bottom_boost_selected);
                                else
                                    tab.setIcon(R.drawable.ext_ic_player_bottom_boost_selected_dark);
                                break;
                            case 3:
                                if (application.isDarkTheme())
                                    tab.setIcon(R.drawable.ext_ic_player_bottom_visualizer_selected);
                                else
                                    tab.setIcon(R.drawable.ext_ic_player_bottom_visualizer_selected_dark);
                                break;
                            case 4:
                                if (application.isDarkTheme())
                                    tab.setIcon(R.drawable.ext_ic_player_bottom_lyric_selected);
                                else
                                    tab.setIcon(R.drawable.ext_ic_player_bottom_lyric_selected_dark);
                                break;
                        }
                    }
                }, 100);
            }
        });
        // Offers to open the current YouTube video outside the app; it does nothing when no
        // YouTube item is set.
        rlPoweredYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (application.getCurrentYoutubeItem() == null)
                    return;
                AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                builder.setMessage(getString(R.string.dialog_confirm_go_to_youtube_app_msg));
                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The app URI scheme is tried first; if no activity can handle it,
                        // ActivityNotFoundException sends the same video id to the web watch URL
                        // instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + application.getCurrentYoutubeItem().getVideo_id()));
                        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://www.youtube.com/watch?v=" + application.getCurrentYoutubeItem().getVideo_id()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            startActivity(webIntent);
                        }
                    }
                });
                // The dialog can only be left through Cancel or OK, not by tapping outside or
                // pressing back.
                builder.setCancelable(false);
                builder.create().show();
            }
        });
        findViewById(R.id.ftab_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Adds the current item to a playlist or, if it is already in one, removes it from that
        // playlist; YouTube items and local songs use separate playlist sets selected by the
        // boolean passed to getInstance.
        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        // getPlaylist returns the playlist already holding the YouTube item, or
                        // null; null opens a picker, anything else removes the item from that
                        // playlist.
                        Playlist playlist = Playlist.getPlaylist(baseActivity, application.getCurrentYoutubeItem());
                        if (playlist == null) {
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(baseActivity);
                            builder.setTitle(getString(R.string.list_audio_library_popup_add_playlist));
                            ArrayAdapter adapter = new ArrayAdapter(baseActivity, com.huyanh.base.R.layout.select_dialog_item_material, Playlist.getInstance(null, baseActivity, true));
                            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The list is fetched again on click and may have shrunk since
                                    // the dialog was built, so an index past its end is ignored
                                    // instead of throwing.
                                    if (Playlist.getInstance(null, baseActivity, true).size() <= which)
                                        return;
                                    Playlist p = Playlist.getInstance(null, baseActivity, true).get(which);
                                    p.addYoutubeItems(baseActivity, application.getCurrentYoutubeItem());
                                    Toast.makeText(baseActivity, getString(R.string.list_audio_library_popup_add_playlist_msg) + " " + p.name, Toast.LENGTH_SHORT).show();
                                    ivFavorite.setImageResource(R.drawable.ic_playlist_add_check_white_48dp);
                                }
                            });
                            builder.setCancelable(true);
                            builder.create().show();
                        } else {
                            playlist.removeYoutubeItems(baseActivity, application.getCurrentYoutubeItem());
                            ivFavorite.setImageResource(R.drawable.ic_playlist_add_white_48dp);
                        }
                        // The return ends the YouTube branch; if that branch throws, control falls
                        // through to the local-song branch below.
                        return;
                    }
                }
                catch (Exception ex) {

                }
                // No local song on screen, so there is nothing to add or remove.
                if (shownSong == null)
                    return;
                try {
                    Playlist playlist = Playlist.getPlaylist(shownSong);
                    if (playlist == null) {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(baseActivity);
                        builder.setTitle(getString(R.string.list_audio_library_popup_add_playlist));
                        ArrayAdapter adapter = new ArrayAdapter(baseActivity, com.huyanh.base.R.layout.select_dialog_item_material, Playlist.getInstance(null, baseActivity, false));
                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same bounds check as the YouTube picker, against the local
                                // playlist set.
                                if (Playlist.getInstance(null, baseActivity, false).size() <= which)
                                    return;
                                Playlist p = Playlist.getInstance(null, baseActivity, false).get(which);
                                // Local playlists store audio ids, while the YouTube branch passes
                                // the whole item.
                                p.append(shownSong.getId());
                                Toast.makeText(baseActivity, getString(R.string.list_audio_library_popup_add_playlist_msg) + " " + p.name, Toast.LENGTH_SHORT).show();
                                ivFavorite.setImageResource(R.drawable.ic_playlist_add_check_white_48dp);
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    } else {
                        playlist.remove(shownSong.getId());
                        ivFavorite.setImageResource(R.drawable.ic_playlist_add_white_48dp);
                    }
                } catch (Exception ex) {

                }
            }
        });
        // Initial icons follow the saved modes; onResume repeats this so changes made on other
        // screens show up when the user returns.
        if (setting.shuffleMode != SHUFFLE_NONE) {
            ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
        } else {
            ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
        }
        switch (setting.repeatMode){
            case REPEAT_CURRENT:
                ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                break;
            case REPEAT_ALL:
                ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                break;
            default:
                ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                break;
        }
        // Opens FakeLockScreen with offScreenDialog set to false.
        findViewById(R.id.player_iv_flock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, FakeLockScreen.class);
                intent.putExtra("offScreenDialog", false);
                startActivity(intent);
            }
        });
    }

    /**
     * Refreshes every piece of track display and returns early per source: an active YouTube
     * overlay, then a remembered YouTube item with no overlay (shown as paused), then the local
     * service, which may first need its queue rebuilt from saved settings. Text for page 0 goes to
     * the artName and artArtist buffers when that page does not exist yet.
     */
    private void updateInformation() {
        // YouTube path: title goes to the disc page, the top title is swapped for the YouTube
        // badge, and the artist line is cleared because YouTube items carry no artist here.
        if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
            try {
                if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                    ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                }
                else {
                    ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                }
            }
            catch (Exception ex) {

            }
            try {
                if (tvArtName == null)
                    artName = application.getCurrentYoutubeItem().getName();
                else
                    tvArtName.setText(application.getCurrentYoutubeItem().getName());
                tvTitle.setVisibility(View.GONE);
                rlPoweredYoutube.setVisibility(View.VISIBLE);
                if (tvArtArtist == null)
                    artArtist = "";
                else
                    tvArtArtist.setText("");
            } catch (Exception ex) {

            }
            // The playlist icon shows whether any YouTube playlist already holds this item.
            try {
                if (Playlist.getPlaylist(baseActivity, application.getCurrentYoutubeItem()) == null)
                    ivFavorite.setImageResource(R.drawable.ic_playlist_add_white_48dp);
                else
                    ivFavorite.setImageResource(R.drawable.ic_playlist_add_check_white_48dp);
            }
            catch (Exception ex) {

            }
            return;
        }
        else {
            try {
                // With no overlay running, a remembered YouTube item is still shown, with the play
                // icon, so the play button can restart it through the overlay service.
                if (application.isYoutubeLast() && application.getCurrentYoutubeItem() != null) {
                    ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                    if (tvArtName == null)
                        artName = application.getCurrentYoutubeItem().getName();
                    else
                        tvArtName.setText(application.getCurrentYoutubeItem().getName());
                    tvTitle.setVisibility(View.GONE);
                    rlPoweredYoutube.setVisibility(View.VISIBLE);
                    if (tvArtArtist == null)
                        artArtist = "";
                    else
                        tvArtArtist.setText("");
                    try {
                        if (Playlist.getPlaylist(baseActivity, application.getCurrentYoutubeItem()) == null)
                            ivFavorite.setImageResource(R.drawable.ic_playlist_add_white_48dp);
                        else
                            ivFavorite.setImageResource(R.drawable.ic_playlist_add_check_white_48dp);
                    }
                    catch (Exception ex) {

                    }
                    return;
                }
            }
            catch (Exception ex) {

            }
        }
        AudioData data;
        // errors while showing the song of a loaded queue clear the screen, other errors are only logged
        boolean blankOnError = false;
        try {
            // No service means no track can be shown, so the screen is reset to its blank state.
            if (mService == null) {
                updateToBlank();
                return;
            }
            // Cached in milliseconds for the seek bar listener and refreshNow.
            mDuration = mService.duration();
            if (mService != null && lyric != null) {
                lyric.setText("\n" + mService.getLyric() + "\n");
            }
            if (mService.isPlaying()) {
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                if (ivAlbum != null && ivAlbum.getVisibility() != View.GONE)
                    ivAlbum.startAnimationExt();
                animationIcDiscQue(true);
            } else {
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                if (ivAlbum != null && ivAlbum.getVisibility() != View.GONE)
                    ivAlbum.clearAnimation();
                animationIcDiscQue(false);
            }
            // Pushes the saved modes into the service on every refresh, so the service follows the
            // setting even when it was changed elsewhere.
            mService.setShuffleMode(setting.shuffleMode);
            mService.setRepeatMode(setting.repeatMode);
            // A service audio id of -1 is taken as nothing loaded; the saved song is looked up by
            // id and the list it came from is rebuilt as an array of ids.
            if (mService.getAudioId() == -1) {
                // nothing loaded in the service yet: restore the saved song and its list
                data = DataHolderNew.listMusicById.get(setting.currentSong);
                if (data == null) {
                    updateToBlank();
                    return;
                }
                long[] ids = null;
                // Folder type selects the source list: 0 is a playlist whose id is stored as text,
                // or the liked tracks when the name is the marker "$$$"; 1 folder, 2 artist and 3
                // album are looked up by name; 4 is the full sorted list. Any other type leaves
                // ids null.
                if (setting.currentFolderType == 0) {
                    if (!setting.currentFolderName.equals("$$$")) {
                        for (Playlist p : Playlist.getInstance(application.appDatabase.playlistDao(), baseActivity)) {
                            // parseLong throws on a non-numeric name; that exception reaches the
                            // outer catch, where blankOnError is still false, so it is only
                            // logged.
                            if (p.getId() == Long.parseLong(setting.currentFolderName)) {
                                ids = new long[p.listAudioData().size()];
                                for (int i = 0; i < ids.length; i++) {
                                    ids[i] = p.listAudioData().get(i).getId();
                                }
                                break;
                            }
                        }
                    }
                    else {
                        ids = new long[Favorite.likedTracks.size()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = Favorite.likedTracks.get(i).getId();
                        }
                    }
                }
                else if (setting.currentFolderType == 1) {
                    if (DataHolderNew.listMusicByFolder.get(setting.currentFolderName) != null) {
                        ids = new long[DataHolderNew.listMusicByFolder.get(setting.currentFolderName).size()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = DataHolderNew.listMusicByFolder.get(setting.currentFolderName).get(i).getId();
                        }
                    }
                }
                else if (setting.currentFolderType == 2) {
                    if (DataHolderNew.listMusicByArtist.get(setting.currentFolderName) != null) {
                        ids = new long[DataHolderNew.listMusicByArtist.get(setting.currentFolderName).size()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = DataHolderNew.listMusicByArtist.get(setting.currentFolderName).get(i).getId();
                        }
                    }
                }
                else if (setting.currentFolderType == 3) {
                    if (DataHolderNew.listMusicByAlbum.get(setting.currentFolderName) != null) {
                        ids = new long[DataHolderNew.listMusicByAlbum.get(setting.currentFolderName).size()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = DataHolderNew.listMusicByAlbum.get(setting.currentFolderName).get(i).getId();
                        }
                    }
                }
                else if (setting.currentFolderType == 4) {
                    ids = new long[DataHolderNew.listMusicAllSorted.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = DataHolderNew.listMusicAllSorted.get(i).getId();
                    }
                }
                // Finds the saved song's index in the rebuilt list; with ids {5, 9, 12} and song
                // id 9 the queue starts at index 1.
                if (ids != null && ids.length > 0) {
                    int pos = -1;
                    try {
                        for (int i = 0; i < ids.length; i++) {
                            if (ids[i] == data.getId()) {
                                pos = i;
                                break;
                            }
                        }
                    } catch (Exception ex) {

                    }
                    // If the saved song is not in its list, the list is still queued from its
                    // first entry, which also becomes the saved current song; with ids {5, 9, 12}
                    // and song id 7 the service gets index 0 and setting stores 5.
                    if (pos == -1) {
                        data = DataHolderNew.listMusicById.get(ids[0]);
                        setting.setCurrentSong(data.getId());
                        mService.enqueueNoAction(ids, 0);
                    } else {
                        mService.enqueueNoAction(ids, pos);
                    }
                }
                else {
                    long[] singleId = new long[1];
                    singleId[0] = data.getId();
                    mService.enqueueNoAction(singleId, 0);
                    setting.setCurrentFolderName("");
                    setting.setCurrentFolderType(-1);
                }
            } else {
                // From here a failure means the loaded queue cannot be shown, so the catch blanks
                // the screen instead of leaving stale details.
                blankOnError = true;
                data = DataHolderNew.listMusicById.get(mService.getAudioId());
            }
            // The saved or loaded id may be missing from listMusicById, for example after the
            // library changed; then the screen is blanked.
            if (data == null) {
                updateToBlank();
                return;
            }
            if (tvArtName == null)
                artName = data.getDisplayName();
            else
                tvArtName.setText(data.getDisplayName());
            // Local playback hides the YouTube badge and shows the song name in the top title.
            rlPoweredYoutube.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(data.getDisplayName());
            // Set before the playlist check so the playlist button acts on this song.
            shownSong = data;
            if (Playlist.getPlaylist(shownSong) == null)
                ivFavorite.setImageResource(R.drawable.ic_playlist_add_white_48dp);
            else
                ivFavorite.setImageResource(R.drawable.ic_playlist_add_check_white_48dp);
            if (tvArtArtist == null)
                artArtist = data.getArtist();
            else
                tvArtArtist.setText(data.getArtist());
            // Progress in thousandths, computed in float: position 60000 ms of 240000 ms gives
            // 250.
            seekBar.setProgress((int) (mService.position() * 1000.0F / mService.duration()));
            // duration is in milliseconds; makeTimeString here receives seconds.
            tvTotalTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity, mService.duration() / 1000));

            // The art path is compared with the string "null", which marks songs without art; such
            // songs get the default disc and an empty background.
            if (!data.getAlbumArt().equals("null")) {
                if (ivAlbum != null && ivAlbum.getVisibility() == View.VISIBLE) {
                    // The disc is reloaded only while visible, since the ad may have replaced it;
                    // the blurred copy for the background loads regardless.
                    Glide.with(baseActivity)
                            .load(data.getAlbumArt())
                            .apply(RequestOptions.circleCropTransform())
                            .into(ivAlbum);
                }
                Glide.with(baseActivity).load(data.getAlbumArt()).apply(RequestOptions.bitmapTransform(new BlurTransformation(75, 3))).into(ivBgNew);
            }
            else {
                if (ivAlbum != null && ivAlbum.getVisibility() == View.VISIBLE) {
                    Glide.with(baseActivity)
                            .load(R.drawable.ic_disc)
                            .apply(RequestOptions.circleCropTransform())
                            .into(ivAlbum);
                }
                ivBgNew.setImageDrawable(null);
            }
            // Looks up the Favorite record for the current audio id in the cached list and
            // creates, inserts and caches one when none exists, so every shown song ends up with a
            // record whose rate is copied onto the AudioData.
            Favorite favorite = null;
            try {
                for (Favorite f : Favorite.getInstance(null)) {
                    if (f.getId() == mService.getAudioId()) {
                        favorite = f;
                        break;
                    }
                }
            } catch (Exception ex) {

            }
            if (favorite == null) {
                favorite = new Favorite(mService.getAudioId(), 1, 0, new Date(), "");
                favorite.favoriteDao = application.appDatabase.favoriteDao();
                application.appDatabase.favoriteDao().insert(favorite);
                Favorite.getInstance(null).add(favorite);
            }
            data.setRating(favorite.getRate());
        } catch (Exception ex) {
            // Only the loaded-queue path blanks on error; failures while restoring a queue are
            // logged and leave the partly filled screen as it is.
            if (blankOnError) {
                updateToBlank();
                return;
            }
            com.huyanh.base.util.Log.e("error update information: " + ex.getMessage());
        }
    }

    /**
     * Resets all track display to empty and zeroes mDuration, so the seek listener and refreshNow
     * compute with no length. One catch covers every step, so a step that throws ends the reset at
     * that point.
     */
    private void updateToBlank() {
        try {
            shownSong = null;
            ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
            if (ivAlbum.getVisibility() != View.GONE)
                ivAlbum.clearAnimation();
            ivBgNew.setImageDrawable(null);
            animationIcDiscQue(false);
            tvArtName.setText("");
            rlPoweredYoutube.setVisibility(View.GONE);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("");
            ivFavorite.setImageResource(R.drawable.ic_playlist_add_white_48dp);
            tvArtArtist.setText("");
            // The placeholder matches the one refreshNow shows for a negative position.
            tvTotalTime.setText("--:--");
            tvCurrentTime.setText("--:--");
            seekBar.setProgress(0);
            mDuration = 0;
        }
        catch (Exception ex) {

        }
    }

    /**
     * True between onStop and onStart; runnableRefresh checks it before posting itself again.
     */
    private boolean paused;
    private final int REFRESH = 1;
    private final int QUIT = 2;
    /**
     * Shuffle and repeat values shared with the service and the setting; the shuffle button treats
     * SHUFFLE_AUTO as on, and the repeat cycle moves through the three repeat values.
     */
    private final int SHUFFLE_NONE = 0;
    private final int SHUFFLE_NORMAL = 1;
    private final int SHUFFLE_AUTO = 2;
    private final int REPEAT_NONE = 0;
    private final int REPEAT_CURRENT = 1;
    private final int REPEAT_ALL = 2;

    /**
     * Track length in milliseconds from the service, set in updateInformation and zeroed in
     * updateToBlank; refreshNow treats zero as unknown and shows a full bar.
     */
    private long mDuration = 0;

    /**
     * Starts the refresh loop after one second and listens for four local broadcasts, each
     * answered by its own receiver; onStop undoes both.
     */
    @Override
    protected void onStart() {
        super.onStart();
        paused = false;
        // A single post is enough because runnableRefresh posts itself again each second while
        // paused is false.
        handler.postDelayed(runnableRefresh, 1000);
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerResume,
                new IntentFilter(MediaPlaybackService.Companion.getPLAY_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerPause,
                new IntentFilter(MediaPlaybackService.Companion.getPAUSE_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerNext,
                new IntentFilter(MediaPlaybackService.Companion.getNEXT_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerPrev,
                new IntentFilter(MediaPlaybackService.Companion.getPREVIOUS_ACTION()));
    }

    /**
     * Stops the refresh loop and drops the receivers, so nothing updates views while the screen is
     * not visible.
     */
    @Override
    protected void onStop() {
        // Set before removing the callback so a run already in progress will not post another one.
        paused = true;
        handler.removeCallbacks(runnableRefresh);
        super.onStop();
        // Unregistering is wrapped so a receiver that is not registered does not stop the rest
        // from being removed.
        try {
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerResume);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerPause);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerNext);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerPrev);
        } catch (Exception ex) {
        }
    }

    /**
     * On a play broadcast the icon turns to pause, details refresh, and the loaded audio id is
     * saved as the current song so a later restore starts from it.
     */
    private BroadcastReceiver onPlayerResume = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ivPlayPause != null)
                    ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                updateInformation();
                setting.setCurrentSong(mService.getAudioId());
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Pause broadcast: shows the play icon and refreshes details, which also clears the disc spin
     * and arm through updateInformation.
     */
    private BroadcastReceiver onPlayerPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ivPlayPause != null)
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
            updateInformation();
        }
    };

    /**
     * Next and previous broadcasts show the pause icon and refresh details so the new track's
     * title and art appear.
     */
    private BroadcastReceiver onPlayerNext = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ivPlayPause != null)
                    ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                updateInformation();
            } catch (Exception ex) {
            }
        }
    };

    private BroadcastReceiver onPlayerPrev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ivPlayPause != null)
                    ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                updateInformation();
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Runs on the main thread through the event bus; after the base class handles the event, popup
     * actions fade the backdrop and YouTube actions update controls. Any failure is logged and
     * ignores the rest of that event.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                case "action_list_file_open_popup": {
                    // The backdrop is made visible when the fade-in starts, so the whole fade can
                    // be seen; the listener is replaced on each call.
                    bgPopupWindow.animate().setDuration(400).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            bgPopupWindow.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                    break;
                }
                case "action_list_file_close_popup": {
                    // The close fade hides the backdrop only when it ends, so it stays visible
                    // while fading out.
                    bgPopupWindow.animate().setDuration(400).alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            bgPopupWindow.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
                    break;
                }
                case "action_youtube_player_state_change": {
                    // Any state other than PLAYING, including buffering, shows the play icon and
                    // stops the disc and arm.
                    if (event.getPlayerState() == PlayerConstants.PlayerState.PLAYING) {
                        ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                        if (ivAlbum != null && ivAlbum.getVisibility() != View.GONE)
                            ivAlbum.startAnimationExt();
                        animationIcDiscQue(true);
                    }
                    else {
                        ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                        if (ivAlbum != null && ivAlbum.getVisibility() != View.GONE)
                            ivAlbum.clearAnimation();
                        animationIcDiscQue(false);
                    }
                    // The disc gets the video thumbnail directly, not through simpleTarget, so the
                    // arm is not re-sized here; the background uses the separate disc thumbnail,
                    // blurred.
                    if (ivAlbum != null && ivAlbum.getVisibility() == View.VISIBLE) {
                        Glide.with(baseActivity)
                                .load(application.getCurrentYoutubeItem().getThumbnail())
                                .apply(RequestOptions.circleCropTransform()
                                        .placeholder(R.drawable.ic_disc))
                                .into(ivAlbum);
                    }
                    Glide.with(baseActivity).load(application.getCurrentYoutubeItem().getThumbnail_disc())
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation(75, 3)))
                            .into(ivBgNew);
                    if (tvArtName == null)
                        artName = application.getCurrentYoutubeItem().getName();
                    else
                        tvArtName.setText(application.getCurrentYoutubeItem().getName());
                    if (tvArtArtist == null)
                        artArtist = "";
                    else
                        tvArtArtist.setText("");
                    tvTitle.setVisibility(View.GONE);
                    rlPoweredYoutube.setVisibility(View.VISIBLE);
                    if (Playlist.getPlaylist(baseActivity, application.getCurrentYoutubeItem()) == null)
                        ivFavorite.setImageResource(R.drawable.ic_playlist_add_white_48dp);
                    else
                        ivFavorite.setImageResource(R.drawable.ic_playlist_add_check_white_48dp);
                    break;
                }
                // When the YouTube player stops, the EQ and booster pages are resumed and the
                // controls are set to stopped.
                case "action_stop_youtube_player": {
                    if (informationPagerAdapter != null)
                        informationPagerAdapter.onResume();
                    ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                    if (ivAlbum != null && ivAlbum.getVisibility() != View.GONE)
                        ivAlbum.clearAnimation();
                    animationIcDiscQue(false);
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e("error event bus playerActivity result: " + ex.getMessage());
        }
    }

    /**
     * updateInformation runs first so the screen is filled before the EQ page is asked to show the
     * current preset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateInformation();
        if (informationPagerAdapter != null) {
            if (informationPagerAdapter.getEqTabSetting() != null) {
                informationPagerAdapter.getEqTabSetting().updateCurrent();
            }
        }
        try {
            // informationPagerAdapter is set in onCreate, so it is not null here; the try still
            // covers onResume of the cached pages and the icon updates.
            informationPagerAdapter.onResume();
            if (setting.shuffleMode != SHUFFLE_NONE) {
                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
            } else {
                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
            }
            switch (setting.repeatMode){
                case REPEAT_CURRENT:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                    break;
                case REPEAT_ALL:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                    break;
                default:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Request 1234 is the EQ picker opened from page 1; result code 11 with an "id" extra saves
     * that preset and shows it on the EQ page, and a missing extra reads as 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            if (resultCode == 11 && data != null) {
                if (setting != null)
                    setting.setEqPreset(data.getLongExtra("id", 1));
                if (informationPagerAdapter != null) {
                    if (informationPagerAdapter.getEqTabSetting() != null) {
                        informationPagerAdapter.getEqTabSetting().update(data.getLongExtra("id", 1));
                    }
                }
            }
        }
    }

    /**
     * Refreshes once per second while the screen is started; it always waits 1000 ms, whatever
     * delay refreshNow returns.
     */
    private Runnable runnableRefresh = new Runnable() {
        @Override
        public void run() {
            refreshNow();
            if ((!paused) && handler != null)
                handler.postDelayed(this, 1000);
        }
    };

    /**
     * Updates the active page and the time display, then returns a suggested delay in milliseconds
     * until the next redraw: 1000 for YouTube, no service, pause or error, otherwise a value based
     * on track length and bar width.
     */
    private long refreshNow() {
        try {
            // Page 3 keeps the visualizer running, since a drag may have stopped it; page 4
            // reloads the lyric text from the service each tick.
            if (mService != null && viewPager != null) {
                switch (viewPager.getCurrentItem()) {
                    case 3:
                        if (visualizerExt != null)
                            visualizerExt.setRunning(true);
                        break;
                    case 4:
                        if (lyric != null) {
                            lyric.setText("\n" + mService.getLyric() + "\n");
                        }
                        break;
                }
            }
        } catch (Exception ex) {

        }
        // YouTube progress comes from the tracker in float seconds; second 30 of 120 gives
        // progress 250.
        if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
            tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity,
                    (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getCurrentSecond(),
                    (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()));
            tvCurrentTime.setVisibility(View.VISIBLE);
            seekBar.setProgress((int) (1000 * OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getCurrentSecond() / OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()));
            tvTotalTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity,
                    (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()));
            return 1000;
        }
        if (mService == null) {
            return 1000;
        }
        try {
            long pos = mService.position();
            // A negative position is shown as "--:--" with a full bar.
            if (pos >= 0) {
                String current = MusicUtils.INSTANCE.makeTimeString(baseActivity, pos / 1000);
                // Progress in thousandths using long math; pos 60000 with mDuration 240000 gives
                // 250, and an unknown length of 0 gives a full bar of 1000.
                int progress = mDuration > 0 ? (int) (1000 * pos / mDuration) : 1000;
                if (mService.isPlaying()) {
                    if (tvCurrentTime != null && seekBar != null) {
                        tvCurrentTime.setVisibility(View.VISIBLE);
                        tvCurrentTime.setText(current);
                        seekBar.setProgress(progress);
                    }
                }
                else {
                    // the current time blinks while paused
                    int visibility = tvCurrentTime.getVisibility() != View.INVISIBLE ? View.INVISIBLE : View.VISIBLE;
                    if (tvCurrentTime != null && seekBar != null) {
                        tvCurrentTime.setVisibility(visibility);
                        tvCurrentTime.setText(current);
                        seekBar.setProgress(progress);
                    }
                    // While paused the suggested delay is one second, matching the blink.
                    return 1000;
                }
            }
            else {
                if (tvCurrentTime != null && seekBar != null) {
                    tvCurrentTime.setVisibility(View.VISIBLE);
                    tvCurrentTime.setText("--:--");
                    seekBar.setProgress(1000);
                }
            }
            // Milliseconds until the next whole second of play; pos 61250 leaves 750.
            long remaining = 1000 - (pos % 1000);
            int width = seekBar != null ? seekBar.getWidth() : 0;
            // A bar not yet laid out reports width 0; 320 is used instead so the division below
            // cannot divide by zero.
            if (width == 0)
                width = 320;
            // Track time covered by one pixel of the bar; 240000 ms over 800 px is 300 ms, below
            // the 750 ms remaining and above the 100 ms floor, so 300 is returned.
            long smoothrefreshtime = mDuration / width;
            if (smoothrefreshtime > remaining)
                return remaining;
            if (smoothrefreshtime < 100) {
                return 100;
            }
            return smoothrefreshtime;
        } catch (Exception ex) {
            Log.e("error refreshNow Player Activity: " + ex.getMessage());
            return 1000;
        }
    }

    /**
     * PopupWindowExt.close returning true means a popup was open and has been closed, so that back
     * press does not leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (PopupWindowExt.close()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Swings the arm over 1200 ms to 0 degrees while playing and to -45 otherwise; it does nothing
     * before page 0 exists or after the ad has hidden the arm.
     */
    private void animationIcDiscQue(boolean playing) {
        if (ivDiscQue == null || ivDiscQue.getVisibility() == View.GONE) {
            return;
        }
        float rotation = playing ? 0 : -45;
        ivDiscQue.animate().rotation(rotation).setDuration(1200).start();
    }

    /**
     * Supplies the five pages and keeps each one after it is first built, so a page scrolled away
     * and back is re-added as the same view with its state and its field references intact.
     */
    class InformationPagerAdapter extends PagerAdapter {
        /**
         * Maps page position to its built view; destroyItem only detaches the view from the
         * container, so entries are never removed.
         */
        private HashMap<Integer, ViewGroup> mapViewgroup = new HashMap<>();

        /**
         * instanceof is false for a missing entry, so this returns null until page 1 has been
         * built.
         */
        public EqTabSetting getEqTabSetting() {
            if (mapViewgroup.get(1) instanceof EqTabSetting) {
                return (EqTabSetting) mapViewgroup.get(1);
            }
            return null;
        }

        /**
         * Resumes the EQ and booster pages if they have been built; pages not yet created are
         * skipped.
         */
        public void onResume() {
            if (mapViewgroup.get(1) != null && mapViewgroup.get(1) instanceof EqTabSetting) {
                ((EqTabSetting) mapViewgroup.get(1)).onResume();
            }
            if (mapViewgroup.get(2) != null && mapViewgroup.get(2) instanceof BoosterSetting) {
                ((BoosterSetting) mapViewgroup.get(2)).onResume();
            }
        }

        @Override
        public int getCount() {
            // Five pages, positions 0 to 4, matching the five tabs set up in onCreate.
            return 5;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ViewGroup viewGroup;
            // A cached page is re-added as it is; the EQ page also refreshes its current preset
            // and the booster page resumes, since settings may have changed while they were
            // detached.
            if (mapViewgroup.containsKey(position)) {
                viewGroup = mapViewgroup.get(position);
                if (viewGroup instanceof EqTabSetting) {
                    ((EqTabSetting) viewGroup).updateCurrent();
                    ((EqTabSetting) viewGroup).onResume();
                }
                if (viewGroup instanceof BoosterSetting) {
                    ((BoosterSetting) viewGroup).onResume();
                }
            } else {
                // Each new page type sets the activity field other code relies on: position 3 sets
                // visualizerExt, position 4 sets lyric, and position 0, which falls to the last
                // branch, sets ivAlbum, ivDiscQue, the ad views and the artist text views.
                if (position == 1) {
                    viewGroup = new EqTabSetting(baseActivity);
                    ((EqTabSetting) viewGroup).setEqSettingListener(new EqSettingListener() {
                        @Override
                        public void onClickSelectEq() {
                            Intent intent = new Intent(baseActivity, EqSelectActivity.class);
                            // Request code 1234 is the one onActivityResult checks for the chosen
                            // preset.
                            startActivityForResult(intent, 1234);
                        }
                    });
                } else if (position == 2) {
                    viewGroup = new BoosterSetting(baseActivity);
                } else if (position == 3) {
                    viewGroup = new VisualizerExt(baseActivity);
                    visualizerExt = (VisualizerExt) viewGroup;
                } else if (position == 4) {
                    // The layout is inflated against the container without attaching it, because
                    // addView below attaches every page the same way.
                    viewGroup = (ViewGroup) LayoutInflater.from(baseActivity).inflate(R.layout.lyric_music, container, false);
                    lyric = viewGroup.findViewById(R.id.lyric);
                } else if (position == 5) {
                    viewGroup = new SettingTab(baseActivity);
                } else {
                    viewGroup = (ViewGroup) LayoutInflater.from(baseActivity).inflate(R.layout.rotate_album, container, false);
                    ivAlbum = viewGroup.findViewById(R.id.rotate_album_iv_disc);
                    ivDiscQue = viewGroup.findViewById(R.id.rotate_album_iv_disc_que);
                    rlAds = viewGroup.findViewById(R.id.rotate_album_rl_ads);
                    tvArtName = viewGroup.findViewById(R.id.rotate_album_tv_art_name);
                    tvArtArtist = viewGroup.findViewById(R.id.rotate_album_tv_art_artist);
                    // Copies text that updateInformation stored before this page existed.
                    if (!TextUtils.isEmpty(artName)) {
                        tvArtName.setText(artName);
                    }
                    if (!TextUtils.isEmpty(artArtist)) {
                        tvArtArtist.setText(artArtist);
                    }
                    // Initial art comes from application.currentData and goes through
                    // simpleTarget, which also places the arm; the string "null" marks no art, as
                    // in updateInformation.
                    if (application.currentData != null && !"null".equals(application.currentData.getAlbumArt())) {
                        Glide.with(baseActivity)
                                .load(application.currentData.getAlbumArt())
                                .apply(RequestOptions.circleCropTransform())
                                .into(simpleTarget);
                        Glide.with(baseActivity).load(application.currentData.getAlbumArt()).apply(RequestOptions.bitmapTransform(new BlurTransformation(75, 3))).into(ivBgNew);
                    }
                    else {
                        Glide.with(baseActivity)
                                .load(R.drawable.ic_disc)
                                .apply(RequestOptions.circleCropTransform())
                                .into(simpleTarget);
                        ivBgNew.setImageDrawable(null);
                    }
                    // Starts the disc spin to match the local service; the YouTube branch below
                    // may override it.
                    try {
                        if (mService != null) {
                            if (mService.isPlaying()) {
                                ivAlbum.startAnimationExt();
                            } else {
                                ivAlbum.clearAnimation();
                            }
                        }
                    } catch (Exception ex) {

                    }
                    thumbnailAds = viewGroup.findViewById(R.id.rotate_album_ads);
                    try {
                        // With the YouTube overlay active its thumbnails replace the local art and
                        // its player state controls the spin, and no ad is requested in that case.
                        if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                            if (ivAlbum.getVisibility() == View.VISIBLE) {
                                Glide.with(baseActivity)
                                        .load(application.getCurrentYoutubeItem().getThumbnail())
                                        .apply(RequestOptions.circleCropTransform()
                                                .placeholder(R.drawable.ic_disc))
                                        .into(simpleTarget);
                            }
                            Glide.with(baseActivity).load(application.getCurrentYoutubeItem().getThumbnail_disc())
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(75, 3)))
                                    .into(ivBgNew);
                            if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                                ivAlbum.startAnimationExt();
                            } else {
                                ivAlbum.clearAnimation();
                            }
                        } else {
                            // Without the overlay a banner is requested; once loaded it replaces
                            // the disc and arm, which also turns off their later animation and art
                            // updates since callers check visibility.
                            thumbnailAds.loadAds(new BannerExtListener() {
                                @Override
                                public void onLoaded() {
                                    if (ivAlbum.getVisibility() == View.VISIBLE) {
                                        ivAlbum.clearAnimation();
                                        ivAlbum.setVisibility(View.GONE);
                                        ivDiscQue.setVisibility(View.GONE);
                                    }
                                    // The ad container is shown only when it is INVISIBLE, so a
                                    // container that is GONE stays hidden.
                                    if (rlAds.getVisibility() == View.INVISIBLE)
                                        rlAds.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    } catch (Exception ex) {

                    }
                    // Opens the queue screen for whichever source is active when tapped.
                    viewGroup.findViewById(R.id.rotate_album_iv_queue).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                                Intent intent = new Intent(baseActivity, PlayingListYoutubeActicity.class);
                                startActivity(intent);
                            }
                            else {
                                Intent intent = new Intent(baseActivity, PlayingListActicity.class);
                                startActivity(intent);
                            }
                        }
                    });
                    viewGroup.findViewById(R.id.rotate_album_ivMore).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the player popup with ivBgNew as its view argument; the popup
                            // actions fade the backdrop through onMessageEvent.
                            PopupWindowExt.showPopupPlayer(PlayerActivity.this, ivBgNew);
                        }
                    });
                }
                // Cached before being added, so the next instantiateItem for this position takes
                // the reuse branch.
                mapViewgroup.put(position, viewGroup);
            }
            container.addView(viewGroup);
            return viewGroup;
        }

        /**
         * Only detaches the view; the cached page and the fields pointing into it stay valid for
         * reuse.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

    }
}
