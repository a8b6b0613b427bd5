package com.ixvodex.media.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.huyanh.base.util.Log;
import com.ixvodex.media.activity.EqSelectActivity;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Setting;
import com.musicland.musicplayer.equalizer.bassbooster.R;

/**
 * The player's equalizer page: the EQ switch, the current preset's name (tap to choose another)
 * and its seven bands, and "+" to add a preset.
 */
public class EqTabSetting extends LinearLayout {
    private final SwitchCompat swEnable;
    private final TextView tvPreset;
    private final VerticalSeekBar[] bars = new VerticalSeekBar[7];
    private EqSettingListener eqSettingListener;

    public EqTabSetting(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        inflate(context, R.layout.view_eq_tab_setting, this);
        swEnable = findViewById(R.id.view_eq_tab_setting_sw);
        tvPreset = findViewById(R.id.view_eq_tab_setting_tvPreset);
        LinearLayout llBands = findViewById(R.id.view_eq_tab_setting_llBands);
        String[] bands = getResources().getStringArray(R.array.view_eq_tab_setting_bands);
        for (int i = 0; i < bars.length; i++) {
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(VERTICAL);
            bars[i] = new VerticalSeekBar(context, null);
            bars[i].setMax(20);
            // The bands only show the preset; they are edited on the equalizer screen.
            bars[i].setEnabled(false);
            column.addView(bars[i], new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            TextView tvBand = new TextView(context);
            tvBand.setText(bands[i]);
            tvBand.setTextColor(0xFFFFFFFF);
            tvBand.setTextSize(11);
            tvBand.setGravity(Gravity.CENTER);
            column.addView(tvBand, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            llBands.addView(column, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }

        tvPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eqSettingListener.onClickSelectEq();
            }
        });
        findViewById(R.id.view_eq_tab_setting_tvAdd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EqSelectActivity.class);
                intent.putExtra("isAdd", true);
                // 1234 is the request code PlayerActivity handles, so a preset picked after adding
                // one is applied as well.
                ((Activity) getContext()).startActivityForResult(intent, 1234);
            }
        });
        swEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Setting setting = Setting.getInstance(null);
                // updateCurrent() sets the switch from the setting; only a real change is applied.
                if (setting.eqEnable == isChecked) {
                    return;
                }
                setting.setEqEnable(isChecked);
                apply(EqSetting.getInstance(null).get((int) setting.eqPreset));
            }
        });
        updateCurrent();
    }

    public void setEqSettingListener(EqSettingListener eqSettingListener) {
        this.eqSettingListener = eqSettingListener;
    }

    public void updateCurrent() {
        Setting setting = Setting.getInstance(null);
        swEnable.setChecked(setting.eqEnable);
        show(EqSetting.getInstance(null).get((int) setting.eqPreset));
    }

    public void onResume() {
        updateCurrent();
    }

    /**
     * Shows preset presetId (its index in the preset list) and sends it to the service when the
     * EQ is on. The caller has already stored it as the current preset.
     */
    public void update(long presetId) {
        EqSetting eqSetting = EqSetting.getInstance(null).get((int) presetId);
        show(eqSetting);
        if (Setting.getInstance(null).eqEnable) {
            apply(eqSetting);
        }
    }

    private void show(EqSetting eqSetting) {
        tvPreset.setText(eqSetting.name);
        double[] gains = {eqSetting.eq60, eqSetting.eq150, eqSetting.eq400, eqSetting.eq1k, eqSetting.eq3k, eqSetting.eq8k, eqSetting.eq16k};
        for (int i = 0; i < bars.length; i++) {
            bars[i].setProgress((int) gains[i] + 10);
        }
    }

    /**
     * Sends the preset's gains when the EQ is on and all zeros (no EQ) when it is off.
     */
    private void apply(EqSetting eqSetting) {
        IMediaPlaybackService service = MusicUtils.INSTANCE.getSService();
        if (service == null) {
            return;
        }
        try {
            if (Setting.getInstance(null).eqEnable) {
                service.updateEQ(eqSetting.eq60, eqSetting.eq150, eqSetting.eq400, eqSetting.eq1k, eqSetting.eq3k, eqSetting.eq8k, eqSetting.eq16k);
            } else {
                service.updateEQ(0, 0, 0, 0, 0, 0, 0);
            }
        } catch (RemoteException e) {
            Log.e("error update EQ tab: " + e.getMessage());
        }
    }
}
