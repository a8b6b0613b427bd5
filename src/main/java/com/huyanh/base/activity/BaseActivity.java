/*
 * Base for the app's screens. On create it stores the application and itself for use in inner
 * classes, paints the window background from the theme settings, and registers with the default
 * EventBus. It unregisters in onDestroy. Subclasses override onMessageEvent, which does nothing
 * here, to react to posted EventBusEvents on the main thread.
 */
package com.huyanh.base.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.huyanh.base.BaseApplication;
import com.huyanh.base.manager.Settings;
import com.huyanh.base.util.BaseConstant;
import com.huyanh.base.util.EventBusEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {
    public BaseApplication baseApplication;
    public BaseActivity baseActivity;
    /**
     * Posts to the main thread; subclasses use it for delayed work, as BaseSplashActivity does.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        baseActivity = this;
        baseApplication = (BaseApplication) getApplication();
        super.onCreate(savedInstanceState);
        // Screens draw over the chosen theme; the themes' text colours assume it
        if (Settings.getStyleTheme() == Settings.STYLE_THEME.COLOR) {
            getWindow().setBackgroundDrawableResource(baseApplication.getCurrentBackground());
        } else if (Settings.getThemeImagePosition() >= 0 && Settings.getThemeImagePosition() < BaseConstant.listBg.length) {
            getWindow().setBackgroundDrawableResource(BaseConstant.listBg[Settings.getThemeImagePosition()]);
        } else {
            getWindow().setBackgroundDrawable(Drawable.createFromPath(Settings.getThemeImagePath()));
        }
        // Registered until onDestroy, so stopped activities (the lock screen) still get events
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }
}
