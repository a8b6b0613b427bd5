/*
 * Shows video in a floating window above other apps and hands it over to the full-screen activity.
 * onCreate sizes and adds the window and wires the player's callbacks. onStartCommand then plays
 * the item and offset named by the intent, and stopService tears the window down. The drag handler
 * moves the window by rewriting the one shared LayoutParams object and pushing it to the
 * WindowManager.
 */
package com.ixvodex.media.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.huyanh.base.util.Log;
import com.ixvodex.media.activity.VideoFullScreen;
import com.ixvodex.media.view.VideoViewExt;
import com.ixvodex.media.view.VideoViewExtListener;

/**
 * The floating local-video player: a draggable 16:9 window playing App.getList().get("position")
 * from "current" ms. Its full-screen button hands playback to VideoFullScreen, which starts this
 * service again when it is left.
 */
public class OverlayService extends Service {

    /**
     * Set in onCreate and cleared in stopService, so null means no floating player.
     */
    public static OverlayService overlayService;

    private WindowManager windowManager;
    private VideoViewExt vvExt;
    /**
     * Window origin and raw touch point captured on ACTION_DOWN. Each move is measured from these,
     * so rounding errors don't build up over a drag.
     */
    private int startX, startY;
    private float downX, downY;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no binder, so the service is driven through startService intents and
        // onStartCommand.
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();
        overlayService = this;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // 60% of the shorter screen side wide, at 16:9: 1080x2340 gives 648x364.
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int width = Math.min(metrics.widthPixels, metrics.heightPixels) * 60 / 100;
        // FLAG_NOT_FOCUSABLE leaves key input with the app underneath. TYPE_APPLICATION_OVERLAY is
        // the overlay window type from Android O on, and TYPE_PHONE is the one before it.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                width,
                width * 9 / 16,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // TOP|LEFT makes params.x and params.y offsets from the top-left corner. The drag code
        // adds raw touch deltas to them, and the window starts at 0,0.
        params.gravity = Gravity.TOP | Gravity.LEFT;

        vvExt = new VideoViewExt(this);
        vvExt.setVideoViewExtListener(new VideoViewExtListener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onClickCollapse() {
            }

            @Override
            public void onClickClose() {
                stopService();
            }

            @Override
            public void onClickFullScreen() {
                Intent i = new Intent(OverlayService.this, VideoFullScreen.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("isOverlay", true);
                // Passing position and current lets VideoFullScreen resume the same item at the
                // same point.
                i.putExtra("position", vvExt.getPosition());
                i.putExtra("current", vvExt.getCurrentDuration());
                startActivity(i);
                // The overlay is removed right after the activity starts, so it doesn't keep
                // playing behind it.
                stopService();
            }
        });
        final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        // A drag moves the window; a touch that stays within the slop is a tap and shows the
        // controller.
        vvExt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = params.x;
                        startY = params.y;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Example: a window at x=100, touched at rawX=500 and now at 560, moves to
                        // x=160.
                        params.x = startX + (int) (event.getRawX() - downX);
                        params.y = startY + (int) (event.getRawY() - downY);
                        windowManager.updateViewLayout(vvExt, params);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within touchSlop of the down point on both axes counts as a
                        // tap, even after a drag that came back to where it began.
                        if (Math.abs(event.getRawX() - downX) < touchSlop && Math.abs(event.getRawY() - downY) < touchSlop) {
                            vvExt.showController(true);
                        }
                        break;
                }
                // Consuming every event keeps the whole gesture coming to this listener, and the
                // view's own onTouchEvent does not see these touches.
                return true;
            }
        });
        windowManager.addView(vvExt, params);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Missing extras default to item 0 from 0 ms. A later start while the service is alive
            // calls play again on the same view, because onCreate does not run again.
            vvExt.play(intent.getIntExtra("position", 0), intent.getIntExtra("current", 0));
        }
        // If the process is killed, the system does not recreate the service.
        return START_NOT_STICKY;
    }

    /**
     * Removes the window, stops the service and clears overlayService.
     */
    public void stopService() {
        Log.d("stop OverlayService");
        overlayService = null;
        // The null check lets a repeat call skip the removal and release. This happens, for
        // example, if close follows full screen.
        if (vvExt != null) {
            windowManager.removeView(vvExt);
            vvExt.release();
            vvExt = null;
        }
        stopSelf();
    }
}
