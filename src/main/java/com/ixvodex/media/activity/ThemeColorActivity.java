/*
 * Lets the user pick a color theme position from a pager and previews positions 0 to 23 in ivDemo.
 * The showBack extra picks one of two modes. Without it the action bar is hidden, and the bottom
 * set button saves the color style and position, calls checkFirstShowPolicy, opens MainActivityNew
 * and finishes. With it the action bar shows, and its set button raises a reload overlay.
 * Confirming saves the same settings, then after one second schedules MainActivityNew through
 * AlarmManager and exits the process; cancel, or a tap on the overlay, only hides it.
 */
package com.ixvodex.media.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.manager.Settings;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.adapter.ViewpagerSelectTheme;
import com.ixvodex.media.adapter.ViewpagerSelectThemeListener;
import com.rd.PageIndicatorView;

public class ThemeColorActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvSet;
    private TextView tvActionbarSet;
    /**
     * Read from the showBack intent extra; stays false when the intent carries no extras.
     */
    private boolean showBack = false;
    private ViewPager vp;
    private ViewpagerSelectTheme viewpagerSelectTheme;
    private PageIndicatorView pageIndicatorView;
    /**
     * Theme index that both set paths save; it starts as the saved position and follows each pager
     * selection, and nothing is stored until a set button is pressed.
     */
    private int currentPosition;
    private ProgressBar pb;
    private ImageView ivDemo;
    private RelativeLayout rlActionbar;
    private RelativeLayout rlReload;
    private CardView cvCancel;
    private CardView cvReload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_color);
        rlActionbar = findViewById(R.id.activity_theme_color_actionbar);
        pageIndicatorView = findViewById(R.id.activity_theme_color_indicator);
        vp = findViewById(R.id.activity_theme_color_vp);
        rlReload = findViewById(R.id.activity_theme_color_reload);
        // A tap on the overlay itself dismisses it, the same as the cancel card.
        rlReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlReload.setVisibility(View.GONE);
            }
        });
        cvReload = findViewById(R.id.activity_theme_color_cvReload);
        cvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlReload.setVisibility(View.GONE);
                // STYLE_THEME comes from the imported base Settings class, while the setters are
                // called on the app's own Settings class by full name; the two share the simple
                // name.
                com.ixvodex.media.manager.Settings.setStyleTheme(Settings.STYLE_THEME.COLOR);
                com.ixvodex.media.manager.Settings.setPositionTheme(currentPosition);
                // pb is assigned further down in onCreate, which works because this listener can
                // only run after onCreate has returned.
                pb.setVisibility(View.VISIBLE);
                // The one-second delay keeps the progress bar on screen before the process ends.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Schedule a relaunch and kill the process so the new theme is applied
                        Intent intent = new Intent(baseActivity, MainActivityNew.class);
                        // Request code 123456 with FLAG_CANCEL_CURRENT cancels any earlier
                        // matching pending intent before this one is made; an RTC alarm set to the
                        // current time fires at once but does not wake the device.
                        PendingIntent pendingIntent = PendingIntent.getActivity(baseActivity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
                        System.exit(0);
                    }
                }, 1000);
            }
        });
        cvCancel = findViewById(R.id.activity_theme_color_cvCancel);
        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlReload.setVisibility(View.GONE);
            }
        });
        pb = findViewById(R.id.activity_theme_color_pb);
        ivBack = findViewById(R.id.activity_theme_color_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvSet = findViewById(R.id.activity_theme_color_tvSet);
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.ixvodex.media.manager.Settings.setStyleTheme(Settings.STYLE_THEME.COLOR);
                com.ixvodex.media.manager.Settings.setPositionTheme(currentPosition);
                // Unlike the reload path, this one calls checkFirstShowPolicy; SplashActivity
                // branches on isFirstShowPolicy from this same class.
                com.ixvodex.media.manager.Settings.checkFirstShowPolicy();
                startActivity(new Intent(baseActivity, MainActivityNew.class));
                // finish removes this screen, so pressing back from the main screen does not
                // return here.
                finish();
            }
        });
        tvActionbarSet = findViewById(R.id.activity_theme_color_actionbar_tvSet);
        tvActionbarSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlReload.setVisibility(View.VISIBLE);
            }
        });

        ivDemo = findViewById(R.id.activity_theme_color_ivDemo);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // A missing extra leaves showBack false, which selects the layout with the bottom set
            // button.
            showBack = getIntent().getExtras().getBoolean("showBack", false);
        }
        if (showBack) {
            ivBack.setVisibility(View.VISIBLE);
            tvSet.setVisibility(View.GONE);
            tvActionbarSet.setVisibility(View.VISIBLE);
            // ALIGN_PARENT_BOTTOM is added to the indicator's existing params, and setLayoutParams
            // applies them again so the new rule takes effect.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pageIndicatorView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pageIndicatorView.setLayoutParams(layoutParams);
        } else {
            // Hiding the action bar also hides its set button, so the bottom set button is the
            // only way to save in this mode.
            rlActionbar.setVisibility(View.GONE);
            tvSet.setVisibility(View.VISIBLE);
        }
        currentPosition = com.ixvodex.media.manager.Settings.getPositionTheme();
        if (!baseApplication.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            ((TextView) findViewById(R.id.activity_theme_color_actionbar_tvTitle)).setTextColor(baseApplication.getColorDark());
        }

        viewpagerSelectTheme = new ViewpagerSelectTheme(baseActivity);
        viewpagerSelectTheme.setViewpagerSelectThemeListener(new ViewpagerSelectThemeListener() {
            @Override
            public void onSelect(int position) {
                // A pager selection only updates the field and the preview; it saves nothing.
                currentPosition = position;
                initIvDemo();
            }
        });
        vp.setAdapter(viewpagerSelectTheme);
        pageIndicatorView.setViewPager(vp);

        // Each page of the pager holds six themes
        if (currentPosition <= 5) {
            vp.setCurrentItem(0);
        } else if (currentPosition <= 11) {
            vp.setCurrentItem(1);
        } else if (currentPosition <= 17) {
            vp.setCurrentItem(2);
        } else {
            vp.setCurrentItem(3);
        }

        initIvDemo();
    }

    private void initIvDemo() {
        // Positions 0 to 23 map to theme_demo_0 through theme_demo_23 of the base library; any
        // other value leaves the current image as it is.
        switch (currentPosition) {
            case 0:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_0);
                break;
            case 1:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_1);
                break;
            case 2:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_2);
                break;
            case 3:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_3);
                break;
            case 4:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_4);
                break;
            case 5:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_5);
                break;
            case 6:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_6);
                break;
            case 7:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_7);
                break;
            case 8:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_8);
                break;
            case 9:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_9);
                break;
            case 10:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_10);
                break;
            case 11:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_11);
                break;
            case 12:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_12);
                break;
            case 13:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_13);
                break;
            case 14:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_14);
                break;
            case 15:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_15);
                break;
            case 16:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_16);
                break;
            case 17:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_17);
                break;
            case 18:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_18);
                break;
            case 19:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_19);
                break;
            case 20:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_20);
                break;
            case 21:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_21);
                break;
            case 22:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_22);
                break;
            case 23:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_23);
                break;
        }
    }
}
