/*
 * Tests the floating local-video player service. Under the 720 px short side set by the
 * qualifiers, its window should be 16:9 in both orientations. Full screen should hand the list
 * position and playback point to VideoFullScreen and then back to a new overlay. setUp adds two
 * items to the app's video list. start() passes "position" (a list index) and "current" (a
 * playback point, 5000 in the hand-off test) as extras and runs onStartCommand.
 */
package com.ixvodex.media.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.ixvodex.media.activity.VideoFullScreen;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.VideoItem;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * 360 dp by 640 dp at xhdpi (2x) is 720 by 1280 px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OverlayServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Two items, so position 1 used below is a valid index.
        for (int i = 0; i < 2; i++) {
            ((App) app).getList().add(new VideoItem(i, "/sdcard/Movies/v" + i + ".mp4", "", "", "v" + i + ".mp4", 60000, 1000));
        }
    }

    private OverlayService start(int position, int current) {
        Intent intent = new Intent(app, OverlayService.class).putExtra("position", position).putExtra("current", current);
        // startCommand(0, 1) delivers the intent with no flags and start id 1.
        return Robolectric.buildService(OverlayService.class, intent).create().startCommand(0, 1).get();
    }

    private List<View> windows() {
        // The window manager shadow lists every view added as a window; the overlay's window is
        // index 0.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    @Test
    public void windowIs16by9AtSixtyPercentOfTheShortSide() {
        for (String orientation : new String[]{"port", "land"}) {
            // "+" adds the orientation to the current qualifiers; in landscape the screen is 1280
            // by 720, so the short side is still 720 and the size does not change.
            RuntimeEnvironment.setQualifiers("+" + orientation);
            OverlayService service = start(0, 0);
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
            // 720 px short side: 432 x 243
            assertEquals(432, params.width);
            assertEquals(243, params.height);
            // Stopping removes this window, so get(0) in the next round is the new service's
            // window.
            service.stopService();
        }
    }

    @Test
    public void fullScreenHandsTheSamePointToVideoFullScreenAndBack() {
        OverlayService service = start(1, 5000);

        windows().get(0).findViewById(R.id.view_video_view_ext_ivFullScreen).performClick();

        Intent full = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoFullScreen.class.getName(), full.getComponent().getClassName());
        // The activity is started from a service context, which Android only allows with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((full.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(full.getBooleanExtra("isOverlay", false));
        assertEquals(1, full.getIntExtra("position", -1));
        assertEquals(5000, full.getIntExtra("current", -1));
        // On hand-off the static instance is cleared, the service stops itself and its window is
        // removed.
        assertNull(OverlayService.overlayService);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(windows().isEmpty());

        // Leaving full screen restarts the floating player at the same point.
        ShadowSettings.setCanDrawOverlays(true);
        // The activity is built from the same intent the service sent, so it receives isOverlay,
        // position 1 and current 5000.
        VideoFullScreen activity = Robolectric.buildActivity(VideoFullScreen.class, full).setup().get();
        // Advances 500 ms, so the activity's posted startup work runs before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.onBackPressed();

        Intent back = shadowOf(app).getNextStartedService();
        // Coming back from full screen starts the overlay again with the same position and
        // playback point it handed out.
        assertEquals(OverlayService.class.getName(), back.getComponent().getClassName());
        assertEquals(1, back.getIntExtra("position", -1));
        assertEquals(5000, back.getIntExtra("current", -1));
    }
}
