/*
 * Builds two pick-list dialogs. The first is a sleep-timer choice that reaches
 * MediaPlaybackService as a "sleep_timer" start intent. The second picks a custom theme-change
 * interval: it saves the choice in the base Settings, has App set up its timer again and then
 * tells the caller through DialogAlarmListener. The second dialog keeps its pending choice in a
 * one-element array, so its item listener and its OK listener share the same value.
 */
package com.ixvodex.media.manager;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.manager.Settings;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.MediaPlaybackService;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.util.ArrayList;

public class DialogAlarm {
    // 0 turns the sleep timer off
    private static final int[] MINUTES = {0, 15, 30, 45, 60, 90};

    /**
     * Item i shows MINUTES[i], so the tapped index maps straight back to a minute count. Index 0
     * carries the "off" label and sends 0, which the service takes as cancelling any pending timer
     * without posting a new one. A tap on an item closes the list dialog.
     */
    public static void show(final BaseActivity baseActivity) {
        String[] items = new String[MINUTES.length];
        items[0] = baseActivity.getString(R.string.dialog_alarm_off);
        for (int i = 1; i < MINUTES.length; i++) {
            items[i] = baseActivity.getString(R.string.dialog_alarm_minutes, MINUTES[i]);
        }
        new AlertDialog.Builder(baseActivity)
                .setTitle(R.string.dialog_alarm_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service removes any pending timer before posting the new one, so a
                        // second choice replaces the first rather than adding a second pause.
                        baseActivity.startService(new Intent(baseActivity, MediaPlaybackService.class)
                                .setAction("sleep_timer")
                                .putExtra("minutes", MINUTES[which]));
                    }
                })
                .show();
    }

    /**
     * Offers every CHANGE_THEME value except NO and DAILY, each labelled with its getHours and
     * getMinutesThua values. Nothing is saved until OK is pressed, so Cancel leaves the stored
     * setting as it was.
     */
    public static void dialogCustomChangeTheme(final BaseActivity baseActivity, final DialogAlarmListener listener) {
        final ArrayList<Settings.CHANGE_THEME> list = new ArrayList<>();
        for (Settings.CHANGE_THEME time : Settings.CHANGE_THEME.values()) {
            if (time != Settings.CHANGE_THEME.NO && time != Settings.CHANGE_THEME.DAILY) {
                list.add(time);
            }
        }
        String[] items = new String[list.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = baseActivity.getString(R.string.dialog_alarm_change_theme_item, list.get(i).getHours(), list.get(i).getMinutesThua());
        }
        // The current custom interval is preselected, the first one otherwise
        final int[] selected = {Math.max(0, list.indexOf(Settings.getChangeTheme()))};
        new AlertDialog.Builder(baseActivity)
                .setTitle(R.string.dialog_alarm_change_theme_title)
                .setSingleChoiceItems(items, selected[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only records the tapped row; the dialog stays open until OK or Cancel.
                        selected[0] = which;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The order is fixed: the value is stored first, then App sets up its
                        // timer, and the listener hears of the choice last.
                        Settings.CHANGE_THEME time = list.get(selected[0]);
                        Settings.setChangeTheme(time);
                        ((App) baseActivity.getApplicationContext()).setUpTimerChangeTheme();
                        listener.onDoneCustom(time);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
