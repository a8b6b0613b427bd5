/*
 * Builds a slide-out navigation panel that inflates its layout, wires each row to an activity,
 * dialog, share or URL action or to a host listener, and paints its background, text and icons
 * from the current theme settings. After construction a main-thread handler polls once per second
 * until the hosting activity, the Setting singleton and its playback service are all available,
 * then copies the stored headset and screen preferences into the two switches. Those three fields
 * stay null until that sync succeeds, and the switch listeners use them as a readiness gate before
 * writing anything back. Theme changes arrive as EventBus events that re-run the same painting
 * routine, and detaching from the window ends both the subscription and the polling.
 */
package com.ixvodex.media.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huyanh.base.BaseApplication;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseConstant;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.view.TextViewExt;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.activity.DriveModeActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.ThemeSettingsActivity;
import com.ixvodex.media.manager.DialogAlarm;
import com.ixvodex.media.manager.DialogRateManager;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.purchase.InAppBillingActivity;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.setting.model.Setting;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlideMenu extends RelativeLayout {
    /**
     * Set by the polling runnable by casting the view's context, so the menu must be hosted
     * directly by that activity; null until the first poll runs.
     */
    private MainActivityNew activity;
    private BaseApplication application;
    /**
     * Shared preference object; while it is null, switch toggles change only the widget, not the
     * stored value.
     */
    private Setting setting;
    /**
     * Only checked for null here, as part of the readiness condition; its methods are never called
     * in this class.
     */
    private IMediaPlaybackService mService;
    private ImageView ivArtist;
    private ImageView ivFolder;
    private ImageView ivVideo;
    private ImageView ivTimer;
    private ImageView ivDriveMode;
    private ImageView ivThemes;
    private ImageView ivConverter;
    private ImageView ivConverted;
    private ImageView ivUpgrade;
    private ImageView ivRate;
    private ImageView ivFeedback;
    private ImageView ivShare;
    private ImageView ivPolicy;
    private ImageView ivVersion;
    /**
     * Background image, set either from a resource id or asynchronously by a Glide target once
     * decoding finishes.
     */
    private ImageView ivBg;
    /**
     * Tint layer over image backgrounds; hidden in colour style and made visible with a
     * settings-driven alpha otherwise.
     */
    private View overlayView;

    private TextViewExt tvArtist;
    private TextViewExt tvFolder;
    private TextViewExt tvVideo;
    private TextViewExt tvTimer;
    private TextViewExt tvDriveMode;
    private TextViewExt tvThemes;
    private TextViewExt tvConverter;
    private TextViewExt tvConverted;
    private TextViewExt tvUpgrade;
    private TextViewExt tvRate;
    private TextViewExt tvFeedback;
    private TextViewExt tvShare;
    private TextViewExt tvPolicy;
    private TextViewExt tvVersion;
    private TextViewExt tvTitle;
    private TextViewExt tvHeadset;
    private TextViewExt tvScreen;
    private SwitchCompat swHeadset;
    private SwitchCompat swScreen;
    /**
     * Receives the navigation rows that the host screen handles itself; those rows do nothing
     * while it is null.
     */
    private SlideMenuListener slideMenuListener;

    /**
     * Can be called after construction, because each click reads the field at click time rather
     * than capturing it.
     */
    public void setSlideMenuListener(SlideMenuListener slideMenuListener) {
        this.slideMenuListener = slideMenuListener;
    }

    /**
     * Each constructor runs initView after the superclass is set up; the handler and runnable
     * field initializers have already run by then, so initView can post to them.
     */
    public SlideMenu(Context context) {
        super(context);
        initView();
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlideMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        application = (BaseApplication) getContext().getApplicationContext();
        // Inflated without a parent so that it can be added below with explicit match-parent size.
        View view = inflate(getContext(), R.layout.view_slide_menu, null);

        // The child must be added before the lookups that follow, because those call this view's
        // findViewById and would return null if the layout were not yet attached.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ivArtist = findViewById(R.id.view_slide_menu_artist_iv);
        ivFolder = findViewById(R.id.view_slide_menu_folder_iv);
        ivVideo = findViewById(R.id.view_slide_menu_video_iv);
        ivTimer = findViewById(R.id.view_slide_menu_alarm_iv);
        ivDriveMode = findViewById(R.id.view_slide_menu_drive_mode_iv);
        ivThemes = findViewById(R.id.view_slide_menu_theme_iv);
        ivConverter = findViewById(R.id.view_slide_menu_video_converter_iv);
        ivConverted = findViewById(R.id.view_slide_menu_audio_converted_iv);
        ivUpgrade = findViewById(R.id.view_slide_menu_upgrade_iv);
        ivRate = findViewById(R.id.view_slide_menu_rate_iv);
        ivFeedback = findViewById(R.id.view_slide_menu_feedback_iv);
        ivShare = findViewById(R.id.view_slide_menu_share_iv);
        ivPolicy = findViewById(R.id.view_slide_menu_policy_iv);
        ivVersion = findViewById(R.id.view_slide_menu_version_iv);
        tvArtist = findViewById(R.id.view_slide_menu_artist_tv);
        tvFolder = findViewById(R.id.view_slide_menu_folder_tv);
        tvVideo = findViewById(R.id.view_slide_menu_video_tv);
        tvTimer = findViewById(R.id.view_slide_menu_alarm_tv);
        tvDriveMode = findViewById(R.id.view_slide_menu_drive_mode_tv);
        tvThemes = findViewById(R.id.view_slide_menu_theme_tv);
        tvConverter = findViewById(R.id.view_slide_menu_video_converter_tv);
        tvConverted = findViewById(R.id.view_slide_menu_audio_converted_tv);
        tvUpgrade = findViewById(R.id.view_slide_menu_upgrade_tv);
        tvRate = findViewById(R.id.view_slide_menu_rate_tv);
        tvFeedback = findViewById(R.id.view_slide_menu_feedback_tv);
        tvShare = findViewById(R.id.view_slide_menu_share_tv);
        tvPolicy = findViewById(R.id.view_slide_menu_policy_tv);
        tvVersion = findViewById(R.id.view_slide_menu_version_tv);
        ivBg = findViewById(R.id.view_slide_menu_ivBg);
        overlayView = findViewById(R.id.view_slide_menu_overlay);
        tvTitle = findViewById(R.id.view_slide_menu_tvTitle);
        // These four are looked up on the inflated child directly; this gives the same result as
        // the lookups above, since that child is the only one added.
        tvHeadset = view.findViewById(R.id.view_slide_menu_tvHeadset);
        tvScreen = view.findViewById(R.id.view_slide_menu_tvScreen);
        swHeadset = view.findViewById(R.id.view_slide_menu_swHeadset);
        swScreen = view.findViewById(R.id.view_slide_menu_swScreen);

        swHeadset.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before the first successful sync, a toggle changes only the widget, and the
                // stored value is left unchanged.
                if (activity == null || setting == null || mService == null) return;
                setting.setPausePauseWhenHeadsetPlugOut(isChecked);
            }
        });
        // Once synced, a change is both saved and applied at once to the host window through
        // keepScreenOn.
        swScreen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (activity == null || setting == null || mService == null) return;
                setting.setAlwaysScreenOn(isChecked);
                // Reads the field back after the setter instead of using isChecked, so the window
                // follows whatever value the Setting object ends up holding.
                activity.keepScreenOn(setting.alwaysScreenOn);
            }
        });
        // If the package lookup fails the helper returns an empty string, so the label then ends
        // with the separator and nothing after it.
        tvVersion.setText(getContext().getString(R.string.slide_menu_version) + ": " + getVersionAppName(getContext()));
        view.findViewById(R.id.view_slide_menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app name string is taken from the visualizer library's resource class rather
                // than this module's R.
                BaseUtil.shareText(getContext(), "Let me recommend you this application", getContext().getString(com.gauravk.audiovisualizer.R.string.app_name), "Choose one");
            }
        });
        view.findViewById(R.id.view_slide_menu_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rate and feedback dialogs need an Activity; with any other context the click is
                // silently ignored.
                if (getContext() instanceof Activity) {
                    DialogRateManager.show((Activity) getContext());
                }
            }
        });
        // Purchase state is read once, at construction, so a purchase made while this menu exists
        // leaves the upgrade row visible until a new menu is built.
        if (com.ixvodex.media.manager.Settings.isPurChase("upgrade_premium")) {
            view.findViewById(R.id.view_slide_menu_upgrade).setVisibility(GONE);
        } else {
            view.findViewById(R.id.view_slide_menu_upgrade).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(new Intent(getContext(), InAppBillingActivity.class));
                }
            });
        }
        view.findViewById(R.id.view_slide_menu_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    DialogRateManager.step3((Activity) getContext());
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUtil.gotoUrl(getContext(), "http://sdk.example/android/apps/policy/apps.php?id=4");
            }
        });
        // These navigation rows delegate to the host through the listener instead of starting
        // screens here.
        view.findViewById(R.id.view_slide_menu_video).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickVideo();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_video_converter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickMp3Converter();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_audio_converted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickMp3Converted();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_artist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickArtist();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickFolder();
                }
            }
        });
        // Theme and drive-mode rows start their activities from the view's context, which works
        // without extra intent flags because the host is an activity.
        view.findViewById(R.id.view_slide_menu_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(), ThemeSettingsActivity.class));
            }
        });
        view.findViewById(R.id.view_slide_menu_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts without checking, so this row requires the hosting context to be a
                // BaseActivity.
                DialogAlarm.show((BaseActivity) getContext());
            }
        });
        view.findViewById(R.id.view_slide_menu_drive_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DriveModeActivity.class);
                getContext().startActivity(intent);
            }
        });
        // First sync attempt one second after construction; the runnable reschedules itself until
        // it succeeds.
        handler.postDelayed(runnable, 1000);

        // Paints the current theme immediately so the menu is correct before any theme event
        // arrives.
        changeTheme();

        // Registration happens only here, at construction; a menu that is detached and later
        // reattached stays unregistered, since the detach callback removes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Delivered on the main thread, so the view updates in changeTheme can run directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        try {
            // Only the theme-change action is handled; an event with a null action makes the
            // string switch throw, and that exception is swallowed like any other.
            switch (event.getAction()) {
                case "action_change_theme":
                    changeTheme();
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Chooses the background first and then the foreground colours; the two steps are independent,
     * so image styles still get the dark or light text and icons below.
     */
    private void changeTheme() {
        // Colour style uses the application's current background resource and hides the overlay,
        // because no image needs tinting.
        if (com.huyanh.base.manager.Settings.getStyleTheme() == com.huyanh.base.manager.Settings.STYLE_THEME.COLOR) {
            ivBg.setImageResource(application.getCurrentBackground());
            overlayView.setVisibility(GONE);
        } else {
            // A stored position inside the built-in list selects a bundled image; any other value,
            // for example -1, falls through to a user-chosen file path.
            if (com.huyanh.base.manager.Settings.getThemeImagePosition() >= 0 &&
                    com.huyanh.base.manager.Settings.getThemeImagePosition() < BaseConstant.listBg.length
            ) {
                // Blur 0 means the bundled resource can be set synchronously; any other value is
                // passed to the blur transformation, so the image appears only after Glide
                // finishes.
                if (com.huyanh.base.manager.Settings.getThemeImageBlur() == 0) {
                    ivBg.setImageResource(BaseConstant.listBg[com.huyanh.base.manager.Settings.getThemeImagePosition()]);
                } else {
                    // The SimpleTarget keeps no reference to the view's lifecycle, so the drawable
                    // is applied whenever loading completes, even if that is after another theme
                    // change.
                    Glide.with(getContext()).load(BaseConstant.listBg[com.huyanh.base.manager.Settings.getThemeImagePosition()]).apply(RequestOptions.bitmapTransform(new BlurTransformation(com.huyanh.base.manager.Settings.getThemeImageBlur(), 3))).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            ivBg.setImageDrawable(resource);
                        }
                    });
                }
            } else {
                // Custom image backgrounds are loaded from a stored file path; if the file does
                // not exist, the previous background image stays in place.
                String path = com.huyanh.base.manager.Settings.getThemeImagePath();
                File file = new File(path);
                if (file.exists()) {
                    if (com.huyanh.base.manager.Settings.getThemeImageBlur() == 0) {
                        // Both branches load through Glide even with no blur, so a file background
                        // is always applied asynchronously.
                        Glide.with(getContext())
                                .load(path)
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        ivBg.setImageDrawable(resource);
                                    }
                                });
                    } else {
                        Glide.with(getContext())
                                .load(path)
                                .apply(RequestOptions.bitmapTransform(new BlurTransformation(com.huyanh.base.manager.Settings.getThemeImageBlur(), 3)))
                                .into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                        ivBg.setImageDrawable(resource);
                                    }
                                });
                    }
                }
            }
            // The stored overlay value is treated as a percentage, for example 40 becomes alpha
            // 0.4.
            overlayView.setAlpha(com.huyanh.base.manager.Settings.getThemeImageOverlay() / 100.0f);
            overlayView.setVisibility(VISIBLE);
        }

        // Dark theme uses white text with the plain icon set; light theme uses the application's
        // dark colour with the matching dark-variant icons.
        if (application.isDarkTheme()) {
            tvTitle.setTextColor(Color.WHITE);
            tvHeadset.setTextColor(Color.WHITE);
            tvScreen.setTextColor(Color.WHITE);
            tvArtist.setTextColor(Color.WHITE);
            tvFolder.setTextColor(Color.WHITE);
            tvVideo.setTextColor(Color.WHITE);
            tvTimer.setTextColor(Color.WHITE);
            tvDriveMode.setTextColor(Color.WHITE);
            tvThemes.setTextColor(Color.WHITE);
            tvConverter.setTextColor(Color.WHITE);
            tvConverted.setTextColor(Color.WHITE);
            tvUpgrade.setTextColor(Color.WHITE);
            tvRate.setTextColor(Color.WHITE);
            tvFeedback.setTextColor(Color.WHITE);
            tvShare.setTextColor(Color.WHITE);
            tvPolicy.setTextColor(Color.WHITE);
            tvVersion.setTextColor(Color.WHITE);
            ivArtist.setImageResource(R.drawable.ext_ic_slide_menu_artist);
            ivFolder.setImageResource(R.drawable.ext_ic_slide_menu_folder);
            ivVideo.setImageResource(R.drawable.ext_ic_slide_menu_video);
            ivTimer.setImageResource(R.drawable.ext_ic_slide_menu_timer);
            ivDriveMode.setImageResource(R.drawable.ext_ic_slide_menu_drive_mode);
            ivThemes.setImageResource(R.drawable.ext_ic_slide_menu_theme);
            ivConverter.setImageResource(R.drawable.ext_ic_slide_menu_video_converter);
            ivConverted.setImageResource(R.drawable.ext_ic_slide_menu_audio_converted);
            ivUpgrade.setImageResource(R.drawable.ext_ic_slide_menu_upgrade);
            ivRate.setImageResource(R.drawable.ext_ic_slide_menu_rate);
            ivFeedback.setImageResource(R.drawable.ext_ic_slide_menu_feedback);
            ivShare.setImageResource(R.drawable.ext_ic_slide_menu_share);
            ivPolicy.setImageResource(R.drawable.ext_ic_slide_menu_policy);
            ivVersion.setImageResource(R.drawable.ext_ic_slide_menu_version);
        } else {
            // Every label gets the same colour, so adding a new row means adding it to both
            // branches.
            tvTitle.setTextColor(application.getColorDark());
            tvHeadset.setTextColor(application.getColorDark());
            tvScreen.setTextColor(application.getColorDark());
            tvArtist.setTextColor(application.getColorDark());
            tvFolder.setTextColor(application.getColorDark());
            tvVideo.setTextColor(application.getColorDark());
            tvTimer.setTextColor(application.getColorDark());
            tvDriveMode.setTextColor(application.getColorDark());
            tvThemes.setTextColor(application.getColorDark());
            tvConverter.setTextColor(application.getColorDark());
            tvConverted.setTextColor(application.getColorDark());
            tvUpgrade.setTextColor(application.getColorDark());
            tvRate.setTextColor(application.getColorDark());
            tvFeedback.setTextColor(application.getColorDark());
            tvShare.setTextColor(application.getColorDark());
            tvPolicy.setTextColor(application.getColorDark());
            tvVersion.setTextColor(application.getColorDark());
            ivArtist.setImageResource(R.drawable.ext_ic_slide_menu_artist_dark);
            ivFolder.setImageResource(R.drawable.ext_ic_slide_menu_folder_dark);
            ivVideo.setImageResource(R.drawable.ext_ic_slide_menu_video_dark);
            ivTimer.setImageResource(R.drawable.ext_ic_slide_menu_timer_dark);
            ivDriveMode.setImageResource(R.drawable.ext_ic_slide_menu_drive_mode_dark);
            ivThemes.setImageResource(R.drawable.ext_ic_slide_menu_theme_dark);
            ivConverter.setImageResource(R.drawable.ext_ic_slide_menu_video_converter_dark);
            ivConverted.setImageResource(R.drawable.ext_ic_slide_menu_audio_converted_dark);
            ivUpgrade.setImageResource(R.drawable.ext_ic_slide_menu_upgrade_dark);
            ivRate.setImageResource(R.drawable.ext_ic_slide_menu_rate_dark);
            ivFeedback.setImageResource(R.drawable.ext_ic_slide_menu_feedback_dark);
            ivShare.setImageResource(R.drawable.ext_ic_slide_menu_share_dark);
            ivPolicy.setImageResource(R.drawable.ext_ic_slide_menu_policy_dark);
            ivVersion.setImageResource(R.drawable.ext_ic_slide_menu_version_dark);
        }
    }

    // A menu taken off the screen stops following the theme and retrying the sync.
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(runnable);
    }

    /**
     * Bound to the main looper so the runnable can touch the switches and is removed by the detach
     * callback above.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // Retries every second until the settings and playback service are available, then syncs the switches.
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The cast is unchecked and throws if the menu sits in any other context type.
            activity = (MainActivityNew) getContext();
            try {
                // A failure here leaves setting at its previous value, which is null before the
                // first success, so the poll simply tries again.
                setting = Setting.getInstance(null);
            } catch (Exception ignored) {
            }

            // The readiness check below then decides whether to reschedule; the service returned
            // here is stored and compared with null.
            mService = activity.getmService();
            // All three must be present; the same triple gates the switch listeners, so syncing
            // and saving become possible at the same moment.
            if (activity == null || setting == null || mService == null) {
                handler.postDelayed(this, 1000);
            } else {
                // setChecked fires the listeners only when the state actually changes, and because
                // the fields are now set, that writes the same value back and reapplies
                // keepScreenOn.
                swHeadset.setChecked(setting.pausePauseWhenHeadsetPlugOut);
                swScreen.setChecked(setting.alwaysScreenOn);
            }
        }
    };


    /**
     * Returns the package's versionName, or an empty string if the lookup throws; versionName
     * itself can still be null.
     */
    public static String getVersionAppName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }
        // Any exception leaves the empty default, so callers always get a string back unless
        // versionName is null.
        return version;
    }
}
