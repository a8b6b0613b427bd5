/*
 * Tests the floating YouTube player service end to end. Each test starts it with an intent, or
 * with null, and then checks one area: history, notification buttons, drop targets, full screen,
 * screen-off handling, closing when music starts, or the notification icon. setUp allows overlays
 * and seeds the app's YouTube list with a, b and c. start() builds the service and idles until the
 * player tracker reports PLAYING, so every test begins with playback running. tearDown destroys
 * the controller and leaves EventBus, because static registrations would otherwise carry into
 * later tests.
 */
package com.ixvodex.media.service;

import static com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.PAUSED;
import static com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.activity.FakeLockScreen;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.floating.TrashView;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.stubs.AppHost;
import com.ixvodex.media.view.BatteryFloatingView;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a 720 px short side; the expected sizes below derive from it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OverlayServiceYoutubeTest {
    private App app;
    private ServiceController<OverlayServiceYoutube> controller;
    private OverlayServiceYoutube service;
    /**
     * Counts "action_stop_youtube_player" events; these arrive only after home() has registered
     * this test with EventBus.
     */
    private int stopEvents;

    /**
     * Builds items through Gson from JSON, using the serialized names video_id, name and time;
     * each item is named "Video <id>" and runs 3:00.
     */
    public static ArrayList<ResultYoutubeV3.Search> videos(String... ids) {
        ArrayList<ResultYoutubeV3.Search> list = new ArrayList<>();
        for (String id : ids)
            list.add(new Gson().fromJson("{\"video_id\":\"" + id + "\",\"name\":\"Video " + id + "\",\"time\":\"3:00\"}", ResultYoutubeV3.Search.class));
        return list;
    }

    public static List<String> ids(List<ResultYoutubeV3.Search> items) {
        ArrayList<String> ids = new ArrayList<>();
        for (ResultYoutubeV3.Search item : items)
            ids.add(item.getVideo_id());
        return ids;
    }

    /** The latest start of the overlay, passing over the music service's. */
    public static Intent overlayStart() {
        Intent intent;
        // Started-service intents are consumed in order, and those for other services are dropped;
        // the queue must contain an overlay start.
        do intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(OverlayServiceYoutube.class.getName()));
        return intent;
    }

    /** Opens the seeded YouTube favourites from the home's playlists. */
    public static View youtubePage(MainActivityNew home) {
        View root = home.fragmentHome.getView();
        ((ViewGroup) root.findViewById(R.id.fragment_home_tabs)).getChildAt(1).performClick();
        RecyclerView grid = root.findViewById(R.id.fragment_home_rcView);
        // Waits up to 2000 ms for the grid to have at least two children before clicking the
        // second one.
        AppHost.idleUntil(() -> grid.getChildCount() > 1, 2000);
        grid.getChildAt(1).performClick();
        // The condition is never true, so this simply advances 300 ms of main-looper time.
        AppHost.idleUntil(() -> false, 300);
        return root;
    }

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        // Seeds the list a, b, c with 1 as the second argument; start(null) plays from this list.
        app.setupYoutubeList(videos("a", "b", "c"), 1);
    }

    /** LocalBroadcastManager and EventBus outlive a test: what registers with them goes. */
    @After
    public void tearDown() {
        // Destroying runs the service's onDestroy, which clears what it registered.
        if (controller != null)
            controller.destroy();
        // Only home() registers, so tests that never call it skip this step.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private void start(Intent intent) {
        controller = Robolectric.buildService(OverlayServiceYoutube.class, intent).create().startCommand(0, 1);
        service = controller.get();
        // Waits up to 2000 ms; a player that is not yet PLAYING does not fail here but in the
        // test's own asserts.
        AppHost.idleUntil(() -> state() == PLAYING, 2000);
    }

    private PlayerState state() {
        return service.youtubePlayerViewExt.getYouTubePlayerTracker().getState();
    }

    private WindowManager.LayoutParams window() {
        // The player view is itself the window, so its LayoutParams are the window's parameters.
        return (WindowManager.LayoutParams) service.youtubePlayerViewExt.getLayoutParams();
    }

    private View notification() {
        // Inflates the big RemoteViews of the last foreground notification into a real view tree,
        // so its buttons can be clicked and their icons read.
        return shadowOf(service).getLastForegroundNotification().bigContentView.apply(app, new FrameLayout(app));
    }

    private void tap(View view, int id) {
        view.findViewById(id).performClick();
        // After a click, advances 500 ms so the service's response has run.
        AppHost.idleUntil(() -> false, 500);
    }

    private static int res(View view, int id) {
        // Returns the resource id the ImageView's drawable was created from, so an icon can be
        // compared to R.drawable values.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private MainActivityNew home() throws Exception {
        // Registers before the home activity starts, so stop events sent during its start are
        // counted too.
        EventBus.getDefault().register(this);
        return AppHost.startHome();
    }

    @Subscribe
    public void onEvent(EventBusEvent event) {
        if (event.getAction().equals("action_stop_youtube_player"))
            stopEvents++;
    }

    @Test
    public void aVideoTappedInAYoutubePlaylistFloatsWithHistoryAndNotification() throws Exception {
        MainActivityNew home = home();
        // Adds x, y and z to the first playlist; the row clicked next is y, the second video.
        Playlist.getInstance(null, app, true).get(0).addYoutubeItems(app, videos("x", "y", "z"));
        ((RecyclerView) youtubePage(home).findViewById(R.id.fragment_home_page_rcView)).getChildAt(1).performClick();
        start(overlayStart());

        // The tapped video, not the seeded list, becomes current.
        assertEquals("y", app.getCurrentYoutubeItem().getVideo_id());
        // 60% of the 720 px short side, 16:9
        assertEquals(432, window().width);
        assertEquals(243, window().height);
        // History holds exactly one row, for the video that was opened.
        try (Cursor c = app.appDatabase.query("SELECT videoId FROM history", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("y", c.getString(0));
            assertEquals(1, c.getCount());
        }
        View notification = notification();
        // Next goes from y to z, and prev goes back to y; the pause button toggles between PAUSED
        // and PLAYING.
        tap(notification, R.id.notification_btnNext);
        assertEquals("z", app.getCurrentYoutubeItem().getVideo_id());
        tap(notification, R.id.notification_btnPrev);
        assertEquals("y", app.getCurrentYoutubeItem().getVideo_id());
        tap(notification, R.id.notification_btnPause);
        assertEquals(PAUSED, state());
        tap(notification, R.id.notification_btnPause);
        assertEquals(PLAYING, state());
        // The close button stops the service and clears its static instance.
        tap(notification, R.id.status_bar_ivClose);
        assertNull(OverlayServiceYoutube.overlayServiceYoutube);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void touch(int action, float y) {
        // downTime and eventTime are 0, x is 0 and y is the given screen coordinate.
        service.youtubePlayerViewExt.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, y, 0));
    }

    /** Puts a finger on the window's top left corner, so a move to y puts the window's top at y. */
    private void press() {
        int[] at = new int[2];
        service.youtubePlayerViewExt.getLocationOnScreen(at);
        // The down event is placed at the window's current top in screen coordinates.
        touch(MotionEvent.ACTION_DOWN, at[1]);
    }

    private void release(int y) {
        touch(MotionEvent.ACTION_UP, y);
        // Lets 300 ms pass after the up event so drop handling, such as hiding targets or starting
        // an activity, completes.
        AppHost.idleUntil(() -> false, 300);
    }

    @Test
    public void draggingShowsTheTargetsAndDroppingOnThemActs() {
        // With a null intent the service plays the list seeded in setUp.
        start(null);
        // the trash icon's top is at 1056 px, the battery icon's bottom at 128 px; the window is 243 px high
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // The test expects the windows in this order: player at 0, trash at 1, battery at 2.
        View trash = ((TrashView) windows.get(1)).getmTrashIconRootView();
        BatteryFloatingView battery = (BatteryFloatingView) windows.get(2);
        press();
        // Moving the window top to 23 px leaves the battery target hidden.
        touch(MotionEvent.ACTION_MOVE, 23);
        assertEquals(View.GONE, battery.getVisibility());
        // a drag under 24 px leaves the battery target alone
        release(23);
        assertNull(shadowOf(app).getNextStartedActivity());
        press();
        // A top at 129 shows the battery target unselected; 128, its bottom, selects it.
        touch(MotionEvent.ACTION_MOVE, 129);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals(R.drawable.background_battery_save_floating, shadowOf(battery.rlAll.getBackground()).getCreatedFromResId());
        touch(MotionEvent.ACTION_MOVE, 128);
        assertEquals(R.drawable.background_battery_save_floating_select, shadowOf(battery.rlAll.getBackground()).getCreatedFromResId());
        // Dropping on the selected battery hides it and opens FakeLockScreen with offScreenDialog
        // false.
        release(128);
        assertEquals(View.GONE, battery.getVisibility());
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeLockScreen.class.getName(), lock.getComponent().getClassName());
        assertFalse(lock.getBooleanExtra("offScreenDialog", true));

        press();
        // The window is 243 px high: a top at 812 puts its bottom at 1055, just short of the trash
        // top at 1056, while a top at 813 puts it at 1056 and the icon turns red and scales to
        // 1.2.
        touch(MotionEvent.ACTION_MOVE, 812);
        assertEquals(R.drawable.ic_remove_circile_outline_white_48dp, res(trash, trash.getId()));
        touch(MotionEvent.ACTION_MOVE, 813);
        assertEquals(R.drawable.ic_remove_circle_outline_red_48dp, res(trash, trash.getId()));
        assertEquals(1.2f, trash.getScaleX(), 0);
        release(813);
        // Dropping on the trash stops the service and clears its static instance.
        assertNull(OverlayServiceYoutube.overlayServiceYoutube);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void fullScreenFillsTheScreenInLandscapeWithTheSeekBarAndBack() {
        start(null);
        press();
        // Moves the window top to 300 first, so the test can check that leaving full screen
        // restores that y.
        touch(MotionEvent.ACTION_MOVE, 300);
        release(300);
        // The first child of the YouTubePlayerView is the control bar; its last child is the
        // full-screen button, and its child 2 is the seek bar checked below.
        ViewGroup bar = (ViewGroup) service.youtubePlayerViewExt.getYouTubePlayerView().getChildAt(0);
        View fullScreen = bar.getChildAt(bar.getChildCount() - 1);
        fullScreen.performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, window().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, window().screenOrientation);
        // the window keeps out of key input and dims nothing behind it
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, window().flags & flags);
        assertEquals(View.VISIBLE, bar.getChildAt(2).getVisibility());

        // A second click restores 432 by 243, y 300 and portrait, and hides the seek bar again.
        fullScreen.performClick();
        assertEquals(432, window().width);
        assertEquals(243, window().height);
        assertEquals(300, window().y);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, window().screenOrientation);
        assertEquals(View.INVISIBLE, bar.getChildAt(2).getVisibility());
    }

    @Test
    public void screenOffWhilePlayingPausesAndOpensTheLockScreenWithItsPrompt() {
        start(null);
        // Turning the screen off while playing pauses playback and opens FakeLockScreen with
        // offScreenDialog true.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idleUntil(() -> false, 300);
        assertEquals(PAUSED, state());
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertTrue(lock.getBooleanExtra("offScreenDialog", false));
        // An activity built from that intent shows its offScreenDialog view.
        ActivityController<FakeLockScreen> screen = Robolectric.buildActivity(FakeLockScreen.class, lock).setup();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.offScreenDialog).getVisibility());
        // listening to the music service's broadcasts, it would spin its disc in later tests
        screen.pause().stop().destroy();
        // paused, the screen going off opens nothing
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppHost.idleUntil(() -> false, 300);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void musicStartingClosesTheOverlayOnce() throws Exception {
        MainActivityNew home = home();
        // The home activity and the overlay are running at the same time.
        start(null);
        RecyclerView songs = home.fragmentHome.getView().findViewById(R.id.fragment_home_rcView);
        // rows: a letter, its song, a footer
        songs.getChildAt(1).performClick();
        // Starting a song sends the stop event; the test waits up to 2000 ms for it.
        AppHost.idleUntil(() -> stopEvents > 0, 2000);
        assertNull(OverlayServiceYoutube.overlayServiceYoutube);
        // the song, not the video, is what the player and lock screen now show and control
        assertFalse(app.isYoutubeLast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Nulling the controller keeps tearDown from destroying the service a second time.
        controller.destroy();
        controller = null;
        // with the overlay gone a later start of music no longer reports the YouTube player stopping
        stopEvents = 0;
        // A further song start, made after the counter is reset, must send no stop event.
        songs.getChildAt(4).performClick();
        AppHost.idleUntil(() -> false, 1000);
        assertEquals(0, stopEvents);
    }

    @Test
    public void theNotificationShowsPauseOnlyWhilePlaying() {
        start(null);
        // Each PlayerState in turn rebuilds the notification; only PLAYING shows the pause icon,
        // and every other state shows play.
        for (PlayerState s : PlayerState.values()) {
            service.updateNotification(s);
            assertEquals(s == PLAYING ? R.drawable.ic_pause_white_48dp : R.drawable.ic_play_arrow_white_48dp,
                    res(notification(), R.id.notification_btnPause));
        }
    }
}
