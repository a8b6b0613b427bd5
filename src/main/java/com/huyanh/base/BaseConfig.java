package com.huyanh.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * The app's remote-style config. Each getter reads the "config" preferences, so a run can point
 * list_host (hosts separated by commas) at a server on this machine.
 */
public class BaseConfig {
    public static final String PREFS = "config";
    public static final String KEY_SEARCH_OPTION = "search_option";
    public static final String KEY_LIST_HOST = "list_host";

    private final Context context;

    public BaseConfig(Context context) {
        this.context = context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getSearch_option() {
        return prefs().getInt(KEY_SEARCH_OPTION, 2);
    }

    public List<String> getList_host() {
        return Arrays.asList(prefs().getString(KEY_LIST_HOST, "http://sdk.example").split(","));
    }
}
