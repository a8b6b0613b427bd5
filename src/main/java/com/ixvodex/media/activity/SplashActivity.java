/*
 * Shows the splash screen and picks the next screen from Settings.isFirstShowPolicy. On the first
 * run it waits three seconds, then reveals a start button, a policy note and a tappable policy
 * link, and the start button leads to ThemeColorActivity. Otherwise it goes straight on to
 * MainActivityNew through the base class's start, passing 4000 instead of 0.
 */
package com.ixvodex.media.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huyanh.base.activity.BaseSplashActivity;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.manager.Settings;

public class SplashActivity extends BaseSplashActivity {
    private TextView tvStart;
    private TextView tvPolicy;
    private TextView tvLink;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        tvStart = findViewById(R.id.activity_splash_tvStart);
        tvPolicy = findViewById(R.id.tvPolicy);
        tvLink = findViewById(R.id.tvPolicyLink);
        tvStart.setTypeface(baseApplication.baseTypeface.getRegular());
        tvPolicy.setTypeface(baseApplication.baseTypeface.getItalic());
        tvLink.setTypeface(baseApplication.baseTypeface.getRegular());
        if (Settings.isFirstShowPolicy()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvStart.setVisibility(View.VISIBLE);
                    tvPolicy.setVisibility(View.VISIBLE);
                    tvLink.setVisibility(View.VISIBLE);
                    // The URLSpan covers the whole policyLink text, and LinkMovementMethod is what
                    // makes the span respond to taps inside the TextView.
                    SpannableString spannableString = new SpannableString(getString(R.string.policyLink));
                    URLSpan urlSpan = new URLSpan("http://sdk.example/android/apps/policy/apps.php?id=4");
                    spannableString.setSpan(urlSpan, 0, spannableString.length(), 0);
                    tvLink.setMovementMethod(LinkMovementMethod.getInstance());
                    tvLink.setText(spannableString);
                    tvStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // ThemeColorActivity's bottom set button calls
                            // Settings.checkFirstShowPolicy on this same Settings class before it
                            // opens the main screen.
                            start(true, 0, ThemeColorActivity.class);
                        }
                    });
                }
            }, 3000);
        } else {
            start(true, 4000, MainActivityNew.class);
        }
    }
}
