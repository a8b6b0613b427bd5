/*
 * Callback that receives the custom theme-change interval confirmed in DialogAlarm.
 */
package com.ixvodex.media.manager;

import com.huyanh.base.manager.Settings;

public interface DialogAlarmListener {
    void onDoneCustom(Settings.CHANGE_THEME time);
}
