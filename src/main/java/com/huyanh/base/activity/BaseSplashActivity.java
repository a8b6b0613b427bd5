package com.huyanh.base.activity;

import android.content.Intent;

public class BaseSplashActivity extends BaseActivity {

    /** Opens target after delayMs, with no extras, and finishes the splash when finish is true. */
    public void start(final boolean finish, long delayMs, final Class<?> target) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(baseActivity, target));
                if (finish) {
                    finish();
                }
            }
        }, delayMs);
    }
}
