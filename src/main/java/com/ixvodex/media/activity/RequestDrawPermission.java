package com.ixvodex.media.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.huyanh.base.activity.BaseActivity;

/**
 * Opens the system page where the user allows this app to draw over other apps, then closes.
 */
public class RequestDrawPermission extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        finish();
    }
}
