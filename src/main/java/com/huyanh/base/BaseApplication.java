/*
 * Holds process-wide state built once in onCreate: the screen size, the four fonts, the config
 * reader and one shared OkHttpClient. It also keeps a static instance so code without a Context,
 * such as Settings, can reach it. getInstance returns null until onCreate has run, so nothing may
 * call it earlier. The theme helpers read Settings to pick the window background and whether text
 * should be dark. setUpLocalNotification schedules a one-shot broadcast to
 * LocalNotificationReceiver a day ahead.
 */
package com.huyanh.base;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.huyanh.base.manager.Settings;
import com.huyanh.base.receiver.LocalNotificationReceiver;
import com.huyanh.base.util.BaseTypeface;

import okhttp3.OkHttpClient;

public class BaseApplication extends Application {
    /**
     * Indexed by Settings.getPositionTheme(); the 24 entries match positions 0..23, where the
     * first 12 are the dark themes that isDarkTheme reports.
     */
    private static final int[] THEME_BACKGROUNDS = {
            R.drawable.theme_demo_0, R.drawable.theme_demo_1, R.drawable.theme_demo_2, R.drawable.theme_demo_3,
            R.drawable.theme_demo_4, R.drawable.theme_demo_5, R.drawable.theme_demo_6, R.drawable.theme_demo_7,
            R.drawable.theme_demo_8, R.drawable.theme_demo_9, R.drawable.theme_demo_10, R.drawable.theme_demo_11,
            R.drawable.theme_demo_12, R.drawable.theme_demo_13, R.drawable.theme_demo_14, R.drawable.theme_demo_15,
            R.drawable.theme_demo_16, R.drawable.theme_demo_17, R.drawable.theme_demo_18, R.drawable.theme_demo_19,
            R.drawable.theme_demo_20, R.drawable.theme_demo_21, R.drawable.theme_demo_22, R.drawable.theme_demo_23};
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L on the last factor makes the final product a
     * long.
     */
    private static final long REMINDER_DELAY_MS = 24 * 60 * 60 * 1000L;

    private static BaseApplication instance;

    public BaseTypeface baseTypeface;
    public BaseConfig baseConfig;
    public OkHttpClient okHttpClient;
    public int widthPixels;
    public int heightPixels;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so Settings.prefs(), which goes through getInstance(), works for everything
        // that runs after this.
        instance = this;
        // Captured once here; nothing shown updates these fields after a rotation or resize.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        baseTypeface = new BaseTypeface(getAssets());
        baseConfig = new BaseConfig(this);
        okHttpClient = new OkHttpClient();
    }

    /** Colour themes 0..11 and the image style are dark (white text); 12..23 are light. */
    public boolean isDarkTheme() {
        // Example: IMAGE style gives true whatever the position; COLOR with position 5 gives true,
        // and with position 15 gives false.
        return Settings.getStyleTheme() == Settings.STYLE_THEME.IMAGE || Settings.getPositionTheme() < 12;
    }

    /** The text colour of the light themes. */
    public int getColorDark() {
        return 0xFF212121;
    }

    public int getCurrentBackground() {
        // Requires the stored position to be in 0..23; any other value makes the array lookup
        // throw.
        return THEME_BACKGROUNDS[Settings.getPositionTheme()];
    }

    /**
     * Sets the reminder a day from now. The same PendingIntent replaces the previous alarm, so each
     * call only moves the reminder.
     */
    public void setUpLocalNotification() {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, LocalNotificationReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts wall-clock time and wakes the device when the alarm is due.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMINDER_DELAY_MS, pendingIntent);
    }
}
