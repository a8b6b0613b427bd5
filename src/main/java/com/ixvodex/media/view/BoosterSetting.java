/*
 * Builds the booster page from a layout, keeps its switch and two knobs in step with the stored
 * Setting, and sends changes to the playback service. Knob moves store both gains and resend them;
 * toggling the switch stores the flag, enables or disables the knobs and resends; onResume reloads
 * the controls from Setting. The constructor calls onResume after the listeners are attached, and
 * the switch listener ignores the resulting call because the stored value already matches.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.os.RemoteException;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.huyanh.base.util.Log;
import com.ixvodex.media.ext.Croller;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.model.Setting;
import com.musicland.musicplayer.equalizer.bassbooster.R;

/**
 * The player's booster page: bass and treble boost, on when Setting.reserveField1 is 1. The knobs
 * run 0..20 for gains -10..+10, stored as Setting.bassGain and trebleGain.
 */
public class BoosterSetting extends LinearLayout {
    private final SwitchCompat swEnable;
    private final Croller crBass;
    private final Croller crTreble;

    public BoosterSetting(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 16 dp converted to pixels and truncated, e.g. density 2.625 gives 42.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        inflate(context, R.layout.view_booster_setting, this);
        swEnable = findViewById(R.id.view_booster_setting_sw);
        crBass = findViewById(R.id.view_booster_setting_crBass);
        crTreble = findViewById(R.id.view_booster_setting_crTreble);

        // One listener serves both knobs, so any move saves both gains from the knobs' current
        // progress; e.g. bass at 15 and treble at 8 store +5 and -2, each setter saving the row.
        Croller.onProgressChangedListener gainListener = new Croller.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                Setting setting = Setting.getInstance(null);
                setting.setBassGain(crBass.getProgress() - 10);
                setting.setTrebleGain(crTreble.getProgress() - 10);
                apply();
            }

            @Override
            public void onDisable() {
                Toast.makeText(getContext(), R.string.view_booster_setting_turn_on, Toast.LENGTH_SHORT).show();
            }
        };
        crBass.setOnProgressChangedListener(gainListener);
        crTreble.setOnProgressChangedListener(gainListener);
        swEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Setting setting = Setting.getInstance(null);
                // onResume() sets the switch from the setting; only a real change is applied.
                if ((setting.reserveField1 == 1) == isChecked) {
                    return;
                }
                // Stored before apply, which reads the flag back from Setting.
                setting.setReserveField1(isChecked ? 1 : 0);
                crBass.setEnabled(isChecked);
                crTreble.setEnabled(isChecked);
                apply();
            }
        });
        onResume();
    }

    public void onResume() {
        Setting setting = Setting.getInstance(null);
        boolean on = setting.reserveField1 == 1;
        // setChecked fires the switch listener only when the state changes, and that listener
        // returns early since the value came from Setting.
        swEnable.setChecked(on);
        crBass.setEnabled(on);
        crTreble.setEnabled(on);
        // Stored gains -10..+10 map back to knob progress 0..20; e.g. -3 becomes 7.
        crBass.setProgress(setting.bassGain + 10);
        crTreble.setProgress(setting.trebleGain + 10);
    }

    /**
     * Sends the boost as the restore at start-up does: fixed 18000 Hz treble and 100 Hz bass with
     * the stored gains when on, zeros when off.
     */
    private void apply() {
        IMediaPlaybackService service = MusicUtils.INSTANCE.getSService();
        // With no bound service nothing is sent, though the setting has already been saved.
        if (service == null) {
            return;
        }
        Setting setting = Setting.getInstance(null);
        try {
            if (setting.reserveField1 == 1) {
                service.updateTreble(18000, setting.trebleGain);
                service.updateBass(100, setting.bassGain);
            } else {
                service.updateBass(0, 0);
                service.updateTreble(0, 0);
            }
        } catch (RemoteException e) {
            // A failed remote call is only logged; the saved setting stays as it is.
            Log.e("error update booster: " + e.getMessage());
        }
    }
}
