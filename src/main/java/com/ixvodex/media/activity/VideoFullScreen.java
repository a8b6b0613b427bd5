/*
 * Plays one video full screen, starting at the index and offset in the "position" and "current"
 * intent extras. The "isOverlay" extra decides what back does. Without it, the current index and
 * offset return as an OK result to the launching screen. With it, playback is handed to
 * OverlayService first, and the screen stays open when overlay permission is missing. The
 * full-screen button takes the same back path.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.Log;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.view.VideoViewExt;
import com.ixvodex.media.view.VideoViewExtListener;

public class VideoFullScreen extends BaseActivity {
    private VideoViewExt vvExt;
    /**
     * Read from the "isOverlay" extra. It stays false when the extra is absent or reading the
     * extras throws.
     */
    private boolean isOverlay = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_full_screen);

        try {
            isOverlay = getIntent().getExtras().getBoolean("isOverlay", false);
        } catch (Exception ignored) {
        }

        vvExt = findViewById(R.id.activity_video_full_screen_vvExt);
        vvExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vvExt.showController(true);
            }
        });
        vvExt.setVideoViewExtListener(new VideoViewExtListener() {
            @Override
            public void onReady() {
                try {
                    // Playback starts 400 ms after the view is ready, at the index and offset from
                    // the launching intent, unless the screen was destroyed by then. Only exceptions
                    // raised while scheduling are caught.
                    vvExt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (vvExt != null)
                                vvExt.play(getIntent().getExtras().getInt("position"),
                                        getIntent().getExtras().getInt("current"));
                        }
                    }, 400);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onClickCollapse() {

            }

            @Override
            public void onClickClose() {

            }

            @Override
            public void onClickFullScreen() {
                // In full screen, this button closes the screen through the same back handling.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Without the overlay flag, the result carries the player's current index and offset under
        // the keys the launching screen reads. With the flag, back proceeds only after the overlay
        // service has started.
        if (!isOverlay) {
            if (vvExt != null) {
                Intent i = new Intent();
                i.putExtra("position", vvExt.getPosition());
                i.putExtra("current", vvExt.getCurrentDuration());
                setResult(RESULT_OK, i);
            }
        } else {
            if (!openOverlay()) {
                return;
            }
        }
        super.onBackPressed();
    }

    private boolean openOverlay() {
        if (vvExt == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android M Or Over
            if (!Settings.canDrawOverlays(baseActivity)) {
                startActivity(new Intent(baseActivity, RequestDrawPermission.class));
                return false;
            }
        }
        // Portrait orientation is requested before the overlay service starts.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.d("start service overlay");
        Intent i = new Intent(baseActivity, OverlayService.class);
        i.putExtra("position", vvExt.getPosition());
        i.putExtra("current", vvExt.getCurrentDuration());
        startService(i);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vvExt != null) {
            vvExt.pause();
        }
    }

    /**
     * Releasing and then nulling vvExt makes the delayed play and the back handling skip the
     * player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vvExt != null) {
            vvExt.release();
            vvExt = null;
        }
    }
}
