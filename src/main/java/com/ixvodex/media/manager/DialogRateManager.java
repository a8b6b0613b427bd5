/*
 * Decides when to show a rating dialog and acts on the answer, keeping its state in the private
 * preferences file "dialog_rate". check counts its calls and shows the dialog on every fifth call
 * until a "done" flag is set. show builds the dialog from a layout whose children act as stars.
 * Any star or the "never" button sets the flag. Five stars open the store page for this package,
 * while fewer stars open an email chooser through step3.
 */
package com.ixvodex.media.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.musicland.musicplayer.equalizer.bassbooster.R;

public class DialogRateManager {
    private static final String PREFS = "dialog_rate";
    // The dialog comes back every this many home resumes until the user rates or declines
    private static final int RESUMES_BETWEEN = 5;

    /**
     * Example: counts 1 to 4 do nothing, 5 shows the dialog and 10 shows it again. "Later" only
     * closes the dialog, so the count keeps rising toward the next multiple of five.
     */
    public static void check(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean("done", false)) {
            return;
        }
        int count = prefs.getInt("count", 0) + 1;
        prefs.edit().putInt("count", count).apply();
        if (count % RESUMES_BETWEEN == 0) {
            show(activity);
        }
    }

    public static void show(final Activity activity) {
        // Inflated with no parent. The child at index i stands for i + 1 stars, so the order of
        // the layout's children sets the rating each one gives.
        ViewGroup llStars = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_rate, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_rate_title)
                .setMessage(R.string.dialog_rate_msg)
                .setView(llStars)
                .setNegativeButton(R.string.dialog_rate_later, null)
                .setNeutralButton(R.string.dialog_rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setDone(activity);
                    }
                })
                .create();
        for (int i = 0; i < llStars.getChildCount(); i++) {
            final int stars = i + 1;
            llStars.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on any star, low or high, settles the prompt for good, the same as
                    // "never".
                    dialog.dismiss();
                    setDone(activity);
                    if (stars == 5) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                    } else {
                        step3(activity);
                    }
                }
            });
        }
        dialog.show();
    }

    public static void step3(Activity activity) {
        // Builds a mailto intent addressed to the dialog_rate_feedback_email string, with the app
        // name and the subject string as its subject, and offers it through a chooser.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.dialog_rate_feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + activity.getString(R.string.dialog_rate_feedback_subject));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.dialog_rate_feedback)));
    }

    private static void setDone(Activity activity) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("done", true).apply();
    }
}
