/*
 * Robolectric tests for how YoutubePlayerViewExt moves through the app's YouTube list under the
 * repeat and shuffle settings, played by the simulated player. setUp builds a three-item list (ids
 * a, b, c, each 3:00 long) starting at position 0, creates the view and registers this test on the
 * default EventBus. onEvent records each posted state together with the app's current list
 * position. idle advances the main looper's clock by one second, running what was posted in that
 * time. tearDown unregisters the test and releases the player so no callbacks reach the next test.
 */
package com.ixvodex.media.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.model.Setting;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class YoutubePlayerViewExtTest {
    private App app;
    private Setting setting;
    private YoutubePlayerViewExt player;
    private final ArrayList<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = (App) RuntimeEnvironment.getApplication();
        ArrayList<ResultYoutubeV3.Search> list = new ArrayList<>();
        for (String id : new String[]{"a", "b", "c"})
            list.add(new Gson().fromJson("{\"video_id\":\"" + id + "\",\"name\":\"" + id + "\",\"time\":\"3:00\"}", ResultYoutubeV3.Search.class));
        app.setupYoutubeList(list, 0);
        setting = Setting.getInstance(null);
        // Both 0 means shuffle and repeat off; they are reset here because tests change these
        // fields on the shared Setting.
        setting.shuffleMode = 0;
        setting.repeatMode = 0;
        player = new YoutubePlayerViewExt(app);
        EventBus.getDefault().register(this);
        idle();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        player.release();
    }

    @Subscribe
    public void onEvent(EventBusEvent event) {
        events.add(event.getPlayerState() + "@" + app.getPositionCurrentYoutube());
    }

    /** Lets a loaded video start playing. */
    private void idle() {
        // The simulated player starts 300 ms after a load, so one second covers BUFFERING through
        // PLAYING.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void step(boolean next, int expectedPosition) {
        if (next) player.next(); else player.prev();
        idle();
        assertEquals(expectedPosition, app.getPositionCurrentYoutube());
    }

    @Test
    public void withoutRepeatNextAndPrevStopAtTheEnds() {
        // At position 0 without repeat, prev loads nothing, so the tracker stays UNKNOWN.
        step(false, 0);
        assertEquals(PlayerState.UNKNOWN, player.getYouTubePlayerTracker().getState());
        step(true, 1);
        // the move is made before the new video's states are posted
        assertEquals("[BUFFERING@1, PLAYING@1]", events.toString());
        assertEquals(PlayerState.PLAYING, player.getYouTubePlayerTracker().getState());
        step(true, 2);
        // At the last item, next neither moves nor posts any state.
        events.clear();
        step(true, 2);
        assertEquals("[]", events.toString());
        step(false, 1);
    }

    @Test
    public void repeatWrapsAndRepeatCurrentReplaysOnlyAtAVideosEnd() {
        setting.repeatMode = 2;
        step(false, 2);
        step(true, 0);
        // under repeat current the user's next and prev move on as under repeat all
        setting.repeatMode = 1;
        step(false, 2);
        step(true, 0);
        // a video's end replays it, even in shuffle
        setting.shuffleMode = 1;
        events.clear();
        // Seeking to 180, the video's full length, while playing ends it at once; repeat current
        // then reloads the same item, which plays after idle.
        player.seekTo(180);
        idle();
        assertEquals("[ENDED@0, BUFFERING@0, PLAYING@0]", events.toString());
    }

    @Test
    public void shuffleAlwaysPicksAnotherVideo() {
        setting.shuffleMode = 1;
        // Positions are checked right after each call, without idle, because the position changes
        // within the call.
        for (int i = 0; i < 20; i++) {
            int before = app.getPositionCurrentYoutube();
            if (i % 2 == 0) player.next(); else player.prev();
            assertNotEquals(before, app.getPositionCurrentYoutube());
        }
        // repeat current leaves the user's moves to shuffle
        setting.shuffleMode = 2;
        setting.repeatMode = 1;
        int position = app.getPositionCurrentYoutube();
        player.next();
        assertNotEquals(position, app.getPositionCurrentYoutube());
    }

    @Test
    public void aVideoEndAdvancesLikeNextAndStopsAtTheLast() {
        step(true, 1);
        events.clear();
        // The ENDED event already reads position 2: the move to the next item happens before the
        // state is delivered.
        player.seekTo(180);
        assertEquals("[ENDED@2]", events.toString());
        idle();
        assertEquals("[ENDED@2, BUFFERING@2, PLAYING@2]", events.toString());
        events.clear();
        // At the last item an end posts only ENDED, and the tracker keeps that state.
        player.seekTo(180);
        idle();
        assertEquals("[ENDED@2]", events.toString());
        assertEquals(PlayerState.ENDED, player.getYouTubePlayerTracker().getState());
    }
}
