/*
 * Theme settings screen where two rows open the color or image theme editors and three check boxes
 * choose how the theme changes automatically. The boxes act like a radio group: clicking an
 * unchecked box checks it and clears the others, and clicking the checked No or Daily box
 * re-checks it. No and Daily save their mode at once and ask the application to set up its
 * theme-change timer again, while Custom waits for the dialog's callback. onResume rebuilds the
 * check marks and the custom label from Settings, so returning from an editor shows the stored
 * state.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.manager.Settings;
import com.huyanh.base.util.BaseUtil;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.manager.DialogAlarm;
import com.ixvodex.media.manager.DialogAlarmListener;

public class ThemeSettingsActivity extends BaseActivity {
    private App application;

    private RelativeLayout rlColor;
    private RelativeLayout rlImage;

    private AppCompatCheckBox cbNo;
    private AppCompatCheckBox cbDaily;
    private AppCompatCheckBox cbCustom;

    private ImageView ivColorCheck;
    private ImageView ivImageCheck;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_settings);
        application = (App) getApplication();
        findViewById(R.id.activity_theme_settings_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rlColor = findViewById(R.id.activity_theme_settings_rlColor);
        rlImage = findViewById(R.id.activity_theme_settings_rlImage);
        ivColorCheck = findViewById(R.id.activity_theme_settings_rlColor_ivCheck);
        ivImageCheck = findViewById(R.id.activity_theme_settings_rlImage_ivCheck);
        cbNo = findViewById(R.id.activity_theme_settings_change_cbNo);
        cbDaily = findViewById(R.id.activity_theme_settings_change_cbDaily);
        cbCustom = findViewById(R.id.activity_theme_settings_change_cbCustom);
        rlColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent themeColorIntent = new Intent(baseActivity, ThemeColorActivity.class);
                themeColorIntent.putExtra("showBack", true);
                startActivity(themeColorIntent);
            }
        });
        rlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(baseActivity, ThemeImageActivity.class));
            }
        });
        cbNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check box has already toggled when onClick runs, so a false isChecked means
                // the user tried to clear the active option, and that is undone.
                if (cbNo.isChecked()) {
                    cbDaily.setChecked(false);
                    cbCustom.setChecked(false);
                } else {
                    cbNo.setChecked(true);
                }
                Settings.setChangeTheme(Settings.CHANGE_THEME.NO);
                application.setUpTimerChangeTheme();
            }
        });
        cbDaily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cbDaily.isChecked()) {
                    cbNo.setChecked(false);
                    cbCustom.setChecked(false);
                } else {
                    cbDaily.setChecked(true);
                }
                Settings.setChangeTheme(Settings.CHANGE_THEME.DAILY);
                // Stores today's date, formatted as yyyy-MM-dd, together with the Daily mode.
                Settings.setThemeDailyDate(BaseUtil.getTime(System.currentTimeMillis(), "yyyy-MM-dd"));
                application.setUpTimerChangeTheme();
            }
        });
        cbCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays unchecked until the user confirms an interval in the dialog
                cbCustom.setChecked(false);
                DialogAlarm.dialogCustomChangeTheme(baseActivity, new DialogAlarmListener() {
                    @Override
                    public void onDoneCustom(Settings.CHANGE_THEME time) {
                        cbCustom.setChecked(true);
                        cbNo.setChecked(false);
                        cbDaily.setChecked(false);
                        // In the label template, xxx is replaced with the hours and yyy with
                        // getMinutesThua() of the chosen value.
                        cbCustom.setText(getString(R.string.theme_settings_change_custom_msg).replace("xxx", "" + time.getHours()).replace("yyy", "" + time.getMinutesThua()));
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Any style other than COLOR marks the image row.
            if (Settings.getStyleTheme() == Settings.STYLE_THEME.COLOR) {
                ivColorCheck.setVisibility(View.VISIBLE);
                ivImageCheck.setVisibility(View.GONE);
            } else {
                ivColorCheck.setVisibility(View.GONE);
                ivImageCheck.setVisibility(View.VISIBLE);
            }
            Settings.CHANGE_THEME time = Settings.getChangeTheme();
            if (time == Settings.CHANGE_THEME.NO) {
                cbNo.setChecked(true);
                cbDaily.setChecked(false);
                cbCustom.setChecked(false);
                // Resets the custom label to its plain text so a previously chosen interval is no
                // longer shown.
                cbCustom.setText(getString(R.string.theme_settings_change_custom));
            } else if (time == Settings.CHANGE_THEME.DAILY) {
                cbNo.setChecked(false);
                cbDaily.setChecked(true);
                cbCustom.setChecked(false);
                cbCustom.setText(getString(R.string.theme_settings_change_custom));
            } else {
                cbNo.setChecked(false);
                cbDaily.setChecked(false);
                cbCustom.setChecked(true);
                cbCustom.setText(getString(R.string.theme_settings_change_custom_msg).replace("xxx", "" + time.getHours()).replace("yyy", "" + time.getMinutesThua()));
            }
        } catch (Exception e) {

        }
    }
}
