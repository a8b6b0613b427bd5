/*
 * Static helpers for sharing text, opening a link, formatting dates and durations, converting dp
 * to pixels, stripping accents and restarting into a fresh task. Each takes its Context or
 * Activity as an argument and keeps no state.
 */
package com.huyanh.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseUtil {

    public static void shareText(Context context, String text, String title, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser asks the user each time instead of using a saved default app.
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    public static void gotoUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static String getTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Example: 3725 s gives h = 1, m = 2, s = 5, so "1:02:05"; 125 s has no hours and gives
     * "02:05". Hours are not zero-padded.
     */
    public static String convertTimeToString2(long seconds) {
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static int genpx(Context context, int dp) {
        // Example: 16 dp at density 2.75 is 44.0, so 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static String removeAccent(String s) {
        // Vietnamese đ has no decomposition, so it is mapped by hand
        String decomposed = Normalizer.normalize(s, Normalizer.Form.NFD).replace('đ', 'd').replace('Đ', 'D');
        // Example: "Đường" decomposes ư into u plus its hook mark, Đ becomes D, and the marks are
        // removed, giving "Duong".
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static void restartApp(Activity activity, Class<?> target) {
        Intent intent = new Intent(activity, target);
        // CLEAR_TASK together with NEW_TASK drops every activity in the task, so target starts
        // alone.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
