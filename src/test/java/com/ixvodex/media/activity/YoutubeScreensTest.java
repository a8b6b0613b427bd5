/*
 * Drives the YouTube screens against a local SearchServer and a floating player service: adding
 * videos to a playlist, the player screen and the playing queue. setUp starts the server and
 * writes its address into the "config" preferences that searches read. It also gives the app an
 * OkHttp client whose DNS fails every lookup, and seeds the first playlist with the video "old".
 * Helpers keep the current screen, list, service, player and queue in fields. open and openQueue
 * repoint list, so rows, row and queueRows read whichever list was set last, and click uses the
 * queue once one is open. tearDown destroys every activity built through show, and the service.
 */
package com.ixvodex.media.activity;

import static com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.PAUSED;
import static com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.PLAYING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.service.OverlayServiceYoutubeTest;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.stubs.AppHost;
import com.ixvodex.media.stubs.SearchServer;
import com.ixvodex.media.view.YoutubePlayerViewExt;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YoutubeScreensTest {
    /**
     * The test's App, whose preferences, HTTP client and YouTube queue the screens read.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private SearchServer server;
    /**
     * The first playlist, seeded in setUp with one video whose id is "old".
     */
    private Playlist favorites;
    /**
     * The add-video screen opened last; list starts as its rows and is later repointed at the home
     * page's list or the queue's list.
     */
    private AddVideoToPlaylist screen;
    private RecyclerView list;
    /**
     * Set by startOverlay and destroyed in tearDown when present.
     */
    private OverlayServiceYoutube service;
    private PlayerActivity player;
    private PlayingListYoutubeActicity queue;
    /**
     * Controllers of every screen built through show, destroyed in tearDown.
     */
    private final List<ActivityController<?>> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new SearchServer(0);
        server.start();
        // Points searches at the local server before any screen reads the preferences.
        hosts(server.baseUrl());
        // offline but for this machine: the suggestion address does not answer
        app.okHttpClient = new OkHttpClient.Builder().dns(host -> {
            throw new UnknownHostException(host);
        }).build();
        favorites = Playlist.getInstance(null, app, true).get(0);
        // The favourites start with one video, so the add screen's count starts at 1.
        favorites.addYoutubeItems(app, OverlayServiceYoutubeTest.videos("old"));
    }

    @After
    public void tearDown() {
        // Stops the server first, then pauses, stops and destroys each shown screen.
        server.stop();
        // the music service's broadcasts and EventBus outlive a test: what listens to them goes
        for (ActivityController<?> shown : this.shown)
            shown.pause().stop().destroy();
        if (service != null)
            service.onDestroy();
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup() creates, starts and resumes the screen before its controller is recorded.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shown.add(controller);
        return controller.get();
    }

    private void hosts(String hosts) {
        // Sets search_option to 2 and list_host to the given hosts; commit stores both before
        // returning.
        app.getSharedPreferences("config", 0).edit().putInt("search_option", 2).putString("list_host", hosts).commit();
    }

    private void open(Intent intent) {
        screen = show(AddVideoToPlaylist.class, intent);
        list = screen.findViewById(R.id.activity_add_video_rcView);
        // The search icon switches the screen to searching; clicking it again returns to the
        // playlist.
        screen.findViewById(R.id.activity_add_video_actionbar_ivSearch).performClick();
    }

    private EditText search() {
        return screen.findViewById(R.id.activity_add_video_actionbar_et);
    }

    private List<String> rows(int textId) {
        // Idles 200 ms so pending binds finish, then reads the text of each laid-out row only, not
        // of every adapter item.
        AppHost.idleUntil(() -> false, 200);
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        return rows;
    }

    private String add() {
        // The Add button's label, such as "Add (1)", counts the checked videos, including those
        // already in the playlist.
        return ((TextView) screen.findViewById(R.id.activity_add_video_tvAdd)).getText().toString();
    }

    @Test
    public void aYoutubePlaylistOfTheHomeIsEditedThroughTheSearchServer() throws Exception {
        MainActivityNew home = AppHost.startHome();
        // The home's YouTube page, found by the shared helper.
        View root = OverlayServiceYoutubeTest.youtubePage(home);
        root.findViewById(R.id.fragment_home_page_tvAdd).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        open(intent);
        // The playlist's one video is counted before anything is found.
        assertEquals("Add (1)", add());

        search().setText("acoustic");
        // Typing shows one suggestion row for the text.
        AppHost.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 3000);
        assertEquals(Arrays.asList("acoustic"), rows(R.id.item_youtube_suggestion_tv));
        // Tapping the suggestion searches the server for it.
        list.getChildAt(0).performClick();
        // entries without id or time, or with time "0", are left out
        AppHost.idleUntil(() -> list.getChildCount() == 2, 3000);
        assertEquals(Arrays.asList("Acoustic Morning Session", "Acoustic Road Trip Mix"), rows(R.id.item_youtube_add_video_tvName));

        // Tapping a result adds an ImageView on top of rlAll, removes it within a second, and
        // raises the count to 2.
        ViewGroup rlAll = screen.findViewById(R.id.activity_add_video_rlAll);
        int views = rlAll.getChildCount();
        list.getChildAt(0).performClick();
        assertTrue(rlAll.getChildAt(views) instanceof ImageView);
        AppHost.idleUntil(() -> rlAll.getChildCount() == views, 1000);
        assertEquals("Add (2)", add());

        // back to the playlist: its old video unchecked, Add keeps only the new one
        screen.findViewById(R.id.activity_add_video_actionbar_ivSearch).performClick();
        assertEquals(Arrays.asList("Video old", "Acoustic Morning Session"), rows(R.id.item_youtube_add_video_tvName));
        // Unchecking the old video before Add leaves the playlist with only the found one, and the
        // screen returns RESULT_OK.
        list.getChildAt(0).findViewById(R.id.item_youtube_add_video_ivCheck).performClick();
        screen.findViewById(R.id.activity_add_video_tvAdd).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList("stubVid0001"), OverlayServiceYoutubeTest.ids(favorites.getAllYoutubeItems(app)));

        // The home reloads its page when the result comes back; list is repointed there, so rows
        // reads the home's list.
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, null);
        list = root.findViewById(R.id.fragment_home_page_rcView);
        assertEquals(Arrays.asList("Acoustic Morning Session"), rows(R.id.item_youtube_add_video_tvName));
    }

    @Test
    public void aFailedSearchOffersARetry() throws Exception {
        // The playlist now holds old and stubVid0002, the id of the search result below.
        favorites.addYoutubeItems(app, OverlayServiceYoutubeTest.videos("stubVid0002"));
        // Opened directly with the playlist's id as an extra, not through the home.
        open(new Intent(app, AddVideoToPlaylist.class).putExtra("playlistId", favorites.id));
        // Points the search at a local address the server does not use, so the search must fail.
        hosts("http://127.0.0.1:1");
        search().setText("piano");
        search().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // without the server the search falls back to YouTube's page, which does not load either
        Field field = AddVideoToPlaylist.class.getDeclaredField("browser");
        field.setAccessible(true);
        WebView browser = (WebView) field.get(screen);
        AppHost.idleUntil(() -> shadowOf(browser).getLastLoadedUrl() != null, 3000);
        assertEquals("https://www.youtube.com/results?search_query=piano", shadowOf(browser).getLastLoadedUrl());
        // Every method of this proxy request answers false, so isForMainFrame() reports a
        // sub-resource. Even that error brings up the retry button and the no-data text.
        WebResourceRequest subResource = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        shadowOf(browser).getWebViewClient().onReceivedError(browser, subResource, null);
        View retry = screen.findViewById(R.id.activity_add_video_btTryAgain);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_add_video_tvNoData).getVisibility());

        // With the server's address restored, retry searches again and finds one result.
        hosts(server.baseUrl());
        retry.performClick();
        AppHost.idleUntil(() -> retry.getVisibility() == View.GONE && list.getChildCount() == 1, 3000);
        assertEquals(Arrays.asList("Piano Evening Live"), rows(R.id.item_youtube_add_video_tvName));

        // a result the playlist already holds: checked it adds no copy, unchecked it keeps the playlist's
        list.getChildAt(0).findViewById(R.id.item_youtube_add_video_ivCheck).performClick();
        assertEquals("Add (2)", add());
        // Called only to idle before the next click.
        rows(R.id.item_youtube_add_video_tvName);
        list.getChildAt(0).findViewById(R.id.item_youtube_add_video_ivCheck).performClick();
        screen.findViewById(R.id.activity_add_video_tvAdd).performClick();
        assertEquals(Arrays.asList("old", "stubVid0002"), OverlayServiceYoutubeTest.ids(favorites.getAllYoutubeItems(app)));
    }

    /** From the home's now-playing bar while the floating player plays b of a, b, c, d. */
    private void openPlayer() throws Exception {
        MainActivityNew home = AppHost.startHome();
        // The floating player must already be playing when the now-playing bar is tapped, so the
        // tap starts PlayerActivity.
        startOverlay();
        home.fragmentHome.getView().findViewById(R.id.fragment_home_nowPlaying).performClick();
        player = show(PlayerActivity.class, shadowOf(home).getNextStartedActivity());
        idle();
    }

    private void startOverlay() {
        // Queues a, b, c and d with index 1, so b is current.
        app.setupYoutubeList(OverlayServiceYoutubeTest.videos("a", "b", "c", "d"), 1);
        // Creates the service and gives it start id 1 directly, then waits up to 2 s for the
        // tracker to report PLAYING.
        service = Robolectric.buildService(OverlayServiceYoutube.class).create().startCommand(0, 1).get();
        AppHost.idleUntil(() -> ext().getYouTubePlayerTracker().getState() == PLAYING, 2000);
    }

    private void openQueue(Intent intent) {
        // list now points at the queue's rows, which row and queueRows read.
        queue = show(PlayingListYoutubeActicity.class, intent);
        list = queue.findViewById(R.id.activity_playing_list_rcView);
        idle();
    }

    private YoutubePlayerViewExt ext() {
        return service.youtubePlayerViewExt;
    }

    private static void idle() {
        // Passes 500 ms of looper time, since the condition never holds.
        AppHost.idleUntil(() -> false, 500);
    }

    private void click(int id) {
        (queue != null ? queue : player).findViewById(id).performClick();
        idle();
    }

    private String current() {
        return app.getCurrentYoutubeItem().getVideo_id();
    }

    private View row(int position) {
        // Only positions that are laid out have a view holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The queue's rows, the current one marked with *, App's queue and its current video. */
    private String queueRows() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = row(i);
            // Names are "Video " plus the id, so substring(6) keeps the id: "Video b" gives "b".
            s.append(((TextView) row.findViewById(R.id.item_playing_list_tvName)).getText().toString().substring(6));
            // A visible state icon marks the current row with *.
            s.append(row.findViewById(R.id.item_playing_list_ivState).getVisibility() == View.VISIBLE ? "*" : "");
        }
        s.append(" ");
        for (ResultYoutubeV3.Search item : app.getYoutubeList())
            s.append(item.getVideo_id());
        // For example "ab*cd abcd b": the rows with b marked, App's queue, and the current id.
        return s.append(" ").append(current()).toString();
    }

    /** Drags a row by its handle, by rows (up when negative). */
    private void drag(int row, int by) {
        View handle = row(row).findViewById(R.id.item_playing_list_ivDrag);
        // Touches start at the centre of the handle across and at the centre of the row down.
        float x = handle.getX() + handle.getWidth() / 2f, y = row(row).getY() + row(row).getHeight() / 2f;
        // Ten moves of this step cover by rows plus a fifth of a row in the drag's direction. With
        // 100 px rows, by 2 gives 22 px steps, 220 px in all, and by -3 gives -32 px steps; by 0
        // moves nothing, since signum(0) is 0.
        float step = row(row).getHeight() * (by + Math.signum(by) * 0.2f) / 10;
        long t = SystemClock.uptimeMillis();
        // Events carry times 20 ms apart from t, and the up comes at t + 300.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x, y + k * step, 0));
            // held past the top the list scrolls each frame, and Robolectric's frames move its clock on
            if (k < 10)
                AppHost.idleUntil(() -> false, 50);
        }
        // Released at the last move's position.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        idle();
        // a frame drawn, as on a device: the drop's settling animation is let go only then
        list.draw(new Canvas());
    }

    @Test
    public void thePlayerScreenControlsTheFloatingVideo() throws Exception {
        openPlayer();
        TextView name = player.findViewById(R.id.rotate_album_tv_art_name);
        // The player screen opens on b, the current queue item, with its YouTube panel shown.
        assertEquals("Video b", name.getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_rl_youtube).getVisibility());
        // Play/pause toggles the floating player between PAUSED and PLAYING.
        click(R.id.fplayer_play_pause);
        assertEquals(PAUSED, ext().getYouTubePlayerTracker().getState());
        click(R.id.fplayer_play_pause);
        assertEquals(PLAYING, ext().getYouTubePlayerTracker().getState());
        // Next and previous move between c and b, and the name follows.
        click(R.id.fplayer_next);
        assertEquals("Video c", name.getText().toString());
        click(R.id.fplayer_prev);
        assertEquals("Video b", name.getText().toString());
        SeekBar seekBar = player.findViewById(R.id.fplayer_seek);
        // The listener is called directly, as a drag would call it: progress 500 followed by a
        // release seeks to about 90 s, within one second.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(90, ext().getYouTubePlayerTracker().getCurrentSecond(), 1);

        // Tapping the YouTube panel asks first; confirming starts a vnd.youtube: intent for the
        // current id.
        click(R.id.player_rl_youtube);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("vnd.youtube:b", shadowOf(player).getNextStartedActivity().getDataString());

        ImageView toggle = player.findViewById(R.id.player_iv_favourite);
        // The first tap opens a playlist chooser; picking the first playlist adds the current
        // video and switches the icon to the checked drawable.
        click(R.id.player_iv_favourite);
        ListView playlists = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        idle();
        playlists.performItemClick(playlists.getChildAt(0), 0, 0);
        assertTrue(Playlist.checkYoutubeFavorite(app, app.getCurrentYoutubeItem()));
        assertEquals(R.drawable.ic_playlist_add_check_white_48dp, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // A second tap removes the video without a chooser and restores the add icon.
        click(R.id.player_iv_favourite);
        assertFalse(Playlist.checkYoutubeFavorite(app, app.getCurrentYoutubeItem()));
        assertEquals(R.drawable.ic_playlist_add_white_48dp, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theYoutubeQueuePlaysItsVideosAndIsEditedAndSaved() throws Exception {
        openPlayer();
        // The queue icon starts the YouTube playing list.
        player.findViewById(R.id.rotate_album_iv_queue).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(PlayingListYoutubeActicity.class.getName(), intent.getComponent().getClassName());
        openQueue(intent);
        TextView title = queue.findViewById(R.id.activity_playing_list_actionbar_tvTitle);
        assertEquals("Playing list (4)", title.getText().toString());
        assertEquals("ab*cd abcd b", queueRows());

        // The row's tap asks for the service to be started; that start is passed to the running
        // service directly with start id 2, after which c is current.
        row(2).performClick();
        service.onStartCommand(OverlayServiceYoutubeTest.overlayStart(), 0, 2);
        idle();
        assertEquals("abc*d abcd c", queueRows());

        // Play pauses; next and then previous come back to c.
        click(R.id.activity_playing_list_controller_ivPlay);
        assertEquals(PAUSED, ext().getYouTubePlayerTracker().getState());
        click(R.id.activity_playing_list_controller_ivNext);
        click(R.id.activity_playing_list_controller_ivPrev);
        assertEquals("c", current());
        // repeat: none, then current; a video's end replays it, next moves on, stored
        click(R.id.activity_playing_list_controller_ivRepeat);
        assertEquals(1, Setting.getInstance(null).repeatMode);
        // Seeking to 180 s ends c, and with repeat-current set, c plays again.
        ext().seekTo(180);
        idle();
        assertEquals("c", current());
        // Next still moves on while repeat is set.
        click(R.id.activity_playing_list_controller_ivNext);
        assertEquals("d", current());
        // Shuffle is stored as 1; after next, the row at whatever index App now holds as current
        // shows the state icon.
        click(R.id.activity_playing_list_controller_ivShuffle);
        assertEquals(1, Setting.getInstance(null).shuffleMode);
        click(R.id.activity_playing_list_controller_ivNext);
        assertEquals(View.VISIBLE, row(app.getPositionCurrentYoutube()).findViewById(R.id.item_playing_list_ivState).getVisibility());

        // Rows 0 and 1, a and b, are checked and then deleted, leaving 2.
        row(0).findViewById(R.id.item_playing_list_cbCheck).performClick();
        idle();
        row(1).findViewById(R.id.item_playing_list_cbCheck).performClick();
        click(R.id.activity_playing_list_actionbar_tvDelete);
        assertEquals("Playing list (2)", title.getText().toString());

        // Saving as a playlist named Trip adds a second playlist that holds the two remaining
        // videos, c and d.
        click(R.id.activity_playing_list_actionbar_tvPlaylist);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.toolbar_edit_view_dialog_add_et).getRootView();
        ((EditText) dialog.findViewById(R.id.toolbar_edit_view_dialog_add_et)).setText("Trip");
        dialog.findViewById(R.id.toolbar_edit_view_dialog_add_tvDone).performClick();
        Playlist saved = Playlist.getInstance(null, app, true).get(1);
        assertEquals("Trip", saved.name);
        assertEquals(Arrays.asList("c", "d"), OverlayServiceYoutubeTest.ids(saved.getAllYoutubeItems(app)));
    }

    @Test
    public void draggingTheQueueKeepsTheCurrentVideo() {
        startOverlay();
        openQueue(null);
        // past the current video down, the current one itself, past it up
        drag(0, 2);
        // a, dragged down two rows, passes b and c: the order becomes b c a d, and b stays current
        // at index 0.
        assertEquals("b*cad bcad b", queueRows());
        // b, the current video, dragged down one row gives c b a d; b is still current.
        drag(0, 1);
        assertEquals("cb*ad cbad b", queueRows());
        // d, dragged from row 3 to the top, gives d c b a; only b's index changes, and b stays
        // current.
        drag(3, -3);
        assertEquals("dcb*a dcba b", queueRows());
    }
}
