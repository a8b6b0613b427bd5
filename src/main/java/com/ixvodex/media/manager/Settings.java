package com.ixvodex.media.manager;

/** The app's settings, in the same store as the base ones (style and colour theme are inherited). */
public class Settings extends com.huyanh.base.manager.Settings {
    private static final String FIRST_SHOW_POLICY = "first_show_policy";

    /** True until checkFirstShowPolicy has run. */
    public static boolean isFirstShowPolicy() {
        return prefs().getBoolean(FIRST_SHOW_POLICY, true);
    }

    public static void checkFirstShowPolicy() {
        prefs().edit().putBoolean(FIRST_SHOW_POLICY, false).apply();
    }

    public static boolean isPurChase(String sku) {
        return prefs().getBoolean(PURCHASE + sku, false);
    }
}
