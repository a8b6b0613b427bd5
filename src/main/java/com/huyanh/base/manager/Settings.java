/*
 * Static accessors over the "settings" SharedPreferences, reached through BaseApplication's
 * instance, so none may be called before the application's onCreate. Each getter returns the
 * stored value or a default, and each setter writes with apply(). apply() commits to disk in the
 * background, but later reads in the same process see the new value at once. Enum values are
 * stored by name and parsed back with valueOf.
 */
package com.huyanh.base.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.huyanh.base.BaseApplication;

public class Settings {

    public enum STYLE_THEME {COLOR, IMAGE}

    /**
     * Interval for switching themes automatically, as whole hours plus leftover minutes. For
     * example, MINUTES_30 is 0 h 30 min, HOURS_2_30 is 2 h 30 min (150 minutes), and NO is 0 and
     * 0.
     */
    public enum CHANGE_THEME {
        NO(0, 0), DAILY(24, 0), MINUTES_30(0, 30), HOUR_1(1, 0), HOURS_2_30(2, 30), HOURS_6(6, 0), HOURS_12(12, 0);

        private final int hours;
        private final int minutesThua;

        CHANGE_THEME(int hours, int minutesThua) {
            this.hours = hours;
            this.minutesThua = minutesThua;
        }

        public int getHours() {
            return hours;
        }

        /** The minutes left over after the whole hours. */
        public int getMinutesThua() {
            return minutesThua;
        }
    }

    private static final String STYLE = "style_theme";
    private static final String POSITION = "position_theme";
    private static final String IMAGE_POSITION = "theme_image_position";
    private static final String IMAGE_BLUR = "theme_image_blur";
    private static final String IMAGE_OVERLAY = "theme_image_overlay";
    private static final String IMAGE_PATH = "theme_image_path";
    private static final String CHANGE = "change_theme";
    private static final String DAILY_DATE = "theme_daily_date";
    /**
     * Purchase flags use one key per SKU, e.g. sku "premium" is stored under "purchase_premium";
     * protected so subclasses and this package can read the same keys.
     */
    protected static final String PURCHASE = "purchase_";

    protected static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static STYLE_THEME getStyleTheme() {
        // valueOf throws IllegalArgumentException when the stored name matches no constant, so
        // renaming a constant breaks values already saved.
        return STYLE_THEME.valueOf(prefs().getString(STYLE, STYLE_THEME.COLOR.name()));
    }

    public static void setStyleTheme(STYLE_THEME style) {
        prefs().edit().putString(STYLE, style.name()).apply();
    }

    /** The colour theme, 0..23. */
    public static int getPositionTheme() {
        return prefs().getInt(POSITION, 0);
    }

    public static void setPositionTheme(int position) {
        prefs().edit().putInt(POSITION, position).apply();
    }

    /** An index into BaseConstant.listBg, or -1 for the image at getThemeImagePath(). */
    public static int getThemeImagePosition() {
        // The default 0 selects the first built-in background.
        return prefs().getInt(IMAGE_POSITION, 0);
    }

    public static void setThemeImagePosition(int position) {
        prefs().edit().putInt(IMAGE_POSITION, position).apply();
    }

    public static int getThemeImageBlur() {
        return prefs().getInt(IMAGE_BLUR, 0);
    }

    public static void setThemeImageBlur(int blur) {
        prefs().edit().putInt(IMAGE_BLUR, blur).apply();
    }

    /** 0..100, the overlay alpha in percent. */
    public static int getThemeImageOverlay() {
        // Defaults to 30 percent when nothing is stored.
        return prefs().getInt(IMAGE_OVERLAY, 30);
    }

    public static void setThemeImageOverlay(int overlay) {
        prefs().edit().putInt(IMAGE_OVERLAY, overlay).apply();
    }

    public static String getThemeImagePath() {
        String path = prefs().getString(IMAGE_PATH, "");
        // Never returns null, so callers can pass the result straight on.
        return path == null ? "" : path;
    }

    public static void setThemeImagePath(String path) {
        prefs().edit().putString(IMAGE_PATH, path).apply();
    }

    public static CHANGE_THEME getChangeTheme() {
        // Parsed the same way as getStyleTheme, with the same rule about renamed constants.
        return CHANGE_THEME.valueOf(prefs().getString(CHANGE, CHANGE_THEME.NO.name()));
    }

    public static void setChangeTheme(CHANGE_THEME time) {
        prefs().edit().putString(CHANGE, time.name()).apply();
    }

    /** yyyy-MM-dd, or "" when never set. */
    public static String getThemeDailyDate() {
        return prefs().getString(DAILY_DATE, "");
    }

    public static void setThemeDailyDate(String date) {
        prefs().edit().putString(DAILY_DATE, date).apply();
    }

    public static void setPurchase(String sku, boolean purchased) {
        prefs().edit().putBoolean(PURCHASE + sku, purchased).apply();
    }
}
