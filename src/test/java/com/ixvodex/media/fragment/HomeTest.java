/*
 * Drives the app's home screen end to end under Robolectric: first launch from splash through
 * theme choice, tapping songs, albums, liked songs and playlists, then checking the queue the
 * playback service holds, what Setting saved, and that a fresh activity with a new service
 * restores the same queue paused. The helpers look up views in the home fragment, lay out a
 * RecyclerView tall enough to read every row, and find songs by display name in
 * DataHolderNew.listMusicAllSorted. Each test assigns home before calling find, rows, tab or
 * assertPlayed.
 */
package com.ixvodex.media.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.activity.AddSongActivity;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.activity.PlayerActivity;
import com.ixvodex.media.activity.SplashActivity;
import com.ixvodex.media.activity.ThemeColorActivity;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.stubs.AppHost;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivityNew home;

    /**
     * Idles 100 ms first so posted work that starts the activity has run; the result is the next
     * started intent, or null if none was started.
     */
    private static Intent next(Activity activity) {
        AppHost.idleUntil(() -> false, 100);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * requireView throws if the home fragment has no view yet, so this only works after the home
     * screen has been created.
     */
    private View find(int id) {
        return home.fragmentHome.requireView().findViewById(id);
    }

    /** Lays the list out tall enough for every row and returns the rows' views. */
    private List<View> rows(int rcId) {
        // Idles first so pending adapter updates land before layout, and the 20000 height keeps
        // every row attached, since rows outside the viewport would not be children.
        AppHost.idleUntil(() -> false, 100);
        RecyclerView rc = (RecyclerView) find(rcId);
        rc.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 1000, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rc.getChildCount(); i++) {
            rows.add(rc.getChildAt(i));
        }
        return rows;
    }

    /**
     * Rows without the given text view, such as tiles of another layout, are skipped rather than
     * failing.
     */
    private List<String> names(int rcId, int textId) {
        List<String> names = new ArrayList<>();
        for (View row : rows(rcId)) {
            TextView tv = row.findViewById(textId);
            if (tv != null) names.add(tv.getText().toString());
        }
        return names;
    }

    /**
     * Fails with the missing name as the message, so a test breaks here when a list lacks an
     * expected row.
     */
    private View row(int rcId, int textId, String name) {
        for (View row : rows(rcId)) {
            TextView tv = row.findViewById(textId);
            if (tv != null && tv.getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name);
    }

    /**
     * The tests use 0 for all songs, 1 for playlists, 2 for liked songs and 3 for albums.
     */
    private void tab(int i) {
        ((ViewGroup) find(R.id.fragment_home_tabs)).getChildAt(i).performClick();
    }

    /**
     * Library files are named after their titles with a .wav extension, so the match uses title
     * plus ".wav".
     */
    private static AudioData song(String title) {
        for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
            if (audioData.getDisplayName().equals(title + ".wav")) return audioData;
        }
        throw new AssertionError(title);
    }

    private static long[] ids(List<AudioData> list) {
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = list.get(i).getId();
        return ids;
    }

    /** Checks the queue the service holds and what Setting saved for the restore. */
    private void assertPlayed(long[] queue, AudioData song, long type, String name) throws Exception {
        IMediaPlaybackService service = home.mService;
        assertArrayEquals(queue, service.getQueue());
        assertEquals(song.getId(), service.getAudioId());
        Setting setting = Setting.getInstance(null);
        assertEquals(type, setting.currentFolderType);
        assertEquals(name, setting.currentFolderName);
        assertEquals(song.getId(), setting.currentSong);
    }

    /** Starts the app again (fresh service, same database) and checks the restore queued the same list, paused. */
    private void assertRestored(long[] queue, AudioData song) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), service.onBind(new Intent()));
        MainActivityNew again = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> again.fragmentHome.getView() != null, 5000));
        assertArrayEquals(queue, again.mService.getQueue());
        assertEquals(song.getId(), again.mService.getAudioId());
        // The restore queues the list but does not start playback.
        assertFalse(again.mService.isPlaying());
        assertEquals(song.getDisplayName(), ((TextView) again.fragmentHome.requireView().findViewById(R.id.fragment_home_tvSong)).getText().toString());
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchGoesFromSplashThroughThemeChoiceToTheHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.prepare(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        View start = splash.findViewById(R.id.activity_splash_tvStart);
        // Hidden at 2900 ms and shown after another 200, so the start button appears somewhere in
        // that window.
        AppHost.idleUntil(() -> false, 2900);
        assertFalse(start.isShown());
        AppHost.idleUntil(() -> false, 200);
        assertTrue(start.isShown());
        start.performClick();
        intent = next(splash);
        assertEquals(ThemeColorActivity.class.getName(), intent.getComponent().getClassName());
        ThemeColorActivity theme = Robolectric.buildActivity(ThemeColorActivity.class, intent).setup().get();
        theme.findViewById(R.id.activity_theme_color_tvSet).performClick();
        intent = next(theme);
        assertEquals(MainActivityNew.class.getName(), intent.getComponent().getClassName());
        home = Robolectric.buildActivity(MainActivityNew.class, intent).setup().get();
        assertTrue(AppHost.idleUntil(() -> home.fragmentHome.getView() != null, 5000));
        // The first home screen lists all five library songs in name order.
        assertEquals(Arrays.asList("Blue River.wav", "Cold Morning.wav", "Dancing Leaves.wav", "Evening Train.wav", "Zebra Crossing.wav"),
                names(R.id.fragment_home_rcView, R.id.fileName));
        // A non-null service in MusicUtils shows the home screen bound to the playback service.
        assertNotNull(MusicUtils.INSTANCE.getSService());
    }

    @Test
    public void eachTapQueuesItsListSavesItAndANewStartRestoresIt() throws Exception {
        home = AppHost.startHome();
        // All songs: the whole sorted library from that song
        AudioData dancing = song("Dancing Leaves");
        // Tapping a song in the all-songs list queues the whole sorted library and starts at that
        // song.
        row(R.id.fragment_home_rcView, R.id.fileName, "Dancing Leaves.wav").performClick();
        long[] all = ids(DataHolderNew.listMusicAllSorted);
        assertPlayed(all, dancing, 4, "");
        AppHost.idleUntil(() -> false, 100);
        assertEquals("Dancing Leaves.wav", ((TextView) find(R.id.fragment_home_tvSong)).getText().toString());
        // The now-playing bar opens the player screen.
        find(R.id.fragment_home_nowPlaying).performClick();
        assertEquals(PlayerActivity.class.getName(), next(home).getComponent().getClassName());
        assertRestored(all, dancing);

        // Albums: the album's songs from its first
        tab(3);
        // An album tile queues that album's songs and starts at its first song.
        row(R.id.fragment_home_rcView, R.id.folder_item_grid_tvName, "Autumn").performClick();
        List<AudioData> autumn = DataHolderNew.listMusicByAlbum.get("Autumn");
        assertPlayed(ids(autumn), autumn.get(0), 3, "Autumn");
        assertRestored(ids(autumn), autumn.get(0));

        // Liked songs, liked through the ⋮ of an all-songs row
        tab(0);
        AudioData zebra = song("Zebra Crossing");
        row(R.id.fragment_home_rcView, R.id.fileName, "Zebra Crossing.wav").findViewById(R.id.btnFileOption).performClick();
        AppHost.idleUntil(() -> false, 100);
        // Item 0 of the dialog opened by the ⋮ likes Zebra, and Favorite.like then adds Dancing,
        // so the liked order is Zebra then Dancing.
        dialog().getListView().performItemClick(null, 0, 0);
        Favorite.like(home, dancing);
        tab(2);
        row(R.id.fragment_home_rcView, R.id.fileName, "Dancing Leaves.wav").performClick();
        assertPlayed(new long[]{zebra.getId(), dancing.getId()}, dancing, 0, "$$$");
        assertRestored(new long[]{zebra.getId(), dancing.getId()}, dancing);
        // On the liked list the ⋮ removes the song at once, leaving Dancing alone in likedTracks
        // and on screen.
        row(R.id.fragment_home_rcView, R.id.fileName, "Zebra Crossing.wav").findViewById(R.id.btnFileOption).performClick();
        assertEquals(Arrays.asList(dancing), Favorite.likedTracks);
        assertEquals(Arrays.asList("Dancing Leaves.wav"), names(R.id.fragment_home_rcView, R.id.fileName));
    }

    @Test
    public void playlistIsCreatedByNameFilledThroughAddPlayedAndEdited() throws Exception {
        home = AppHost.startHome();
        tab(1);
        int tiles = rows(R.id.fragment_home_rcView).size();
        // The empty name goes through the dialog first; since only one tile is added afterwards,
        // it creates no playlist, and "Mix" does.
        for (String name : new String[]{"", "Mix"}) {
            row(R.id.fragment_home_rcView, R.id.folder_item_grid_tvName, home.getString(R.string.lists_new_playlist)).performClick();
            AppHost.idleUntil(() -> false, 100);
            ((EditText) ((ViewGroup) dialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(name);
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertEquals(tiles + 1, rows(R.id.fragment_home_rcView).size());
        row(R.id.fragment_home_rcView, R.id.folder_item_grid_tvName, "Mix").performClick();
        Playlist mix = Playlist.getInstance(null, home, false).get(1);
        assertEquals("Mix", mix.getName());

        find(R.id.fragment_home_page_tvAdd).performClick();
        Intent add = next(home);
        assertEquals(AddSongActivity.class.getName(), add.getComponent().getClassName());
        // The add screen receives the playlist id so it knows where the chosen songs go.
        assertEquals(mix.getId(), add.getLongExtra("playlistId", -1));
        AudioData blue = song("Blue River");
        AudioData evening = song("Evening Train");
        // The songs are appended to the playlist directly, then an OK result for the add intent is
        // delivered so the page reads the playlist again; rows follow append order, Evening before
        // Blue.
        mix.append(new long[]{evening.getId(), blue.getId()});
        shadowOf(home).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Evening Train.wav", "Blue River.wav"), names(R.id.fragment_home_page_rcView, R.id.fileName));

        row(R.id.fragment_home_page_rcView, R.id.fileName, "Blue River.wav").performClick();
        // A playlist tap saves type 0 with the playlist id as the name.
        assertPlayed(new long[]{evening.getId(), blue.getId()}, blue, 0, String.valueOf(mix.getId()));
        assertRestored(new long[]{evening.getId(), blue.getId()}, blue);
        // The ⋮ on a playlist page row removes that song from the playlist.
        row(R.id.fragment_home_page_rcView, R.id.fileName, "Evening Train.wav").findViewById(R.id.btnFileOption).performClick();
        assertEquals(Arrays.asList(blue), mix.listAudioData());
        assertEquals(Arrays.asList("Blue River.wav"), names(R.id.fragment_home_page_rcView, R.id.fileName));
        // Going back to the tiles shows the updated count of one song for Mix.
        find(R.id.fragment_home_page_ivBack).performClick();
        assertEquals(home.getString(R.string.lists_song_count, 1),
                ((TextView) row(R.id.fragment_home_rcView, R.id.folder_item_grid_tvName, "Mix").findViewById(R.id.folder_item_grid_tvCount)).getText().toString());
    }

    @Test
    public void backClosesTheEqualizerThenThePlaylistPageAndListsFollowNewData() throws Exception {
        // A FragmentHome with no view has nothing to close and returns false.
        assertFalse(new FragmentHome().onBackPressedExt());
        home = AppHost.startHome();
        tab(1);
        rows(R.id.fragment_home_rcView).get(0).performClick();
        find(R.id.fragment_home_ivEq).performClick();
        AppHost.idleUntil(() -> false, 100);
        EQConfigFragment eq = (EQConfigFragment) home.fragmentHome.getChildFragmentManager().findFragmentById(R.id.fragment_home_child);
        assertTrue(eq.getView().isShown());
        assertNotNull(eq.getSetting());
        assertNotNull(eq.getMService());
        // Back presses close one layer each: first the equalizer child, then the playlist page,
        // and the third returns false because nothing is left open.
        assertTrue(home.fragmentHome.onBackPressedExt());
        assertFalse(find(R.id.fragment_home_child).isShown());
        assertTrue(find(R.id.fragment_home_page).isShown());
        assertTrue(home.fragmentHome.onBackPressedExt());
        assertFalse(find(R.id.fragment_home_page).isShown());
        assertFalse(home.fragmentHome.onBackPressedExt());

        tab(0);
        DataHolderNew.delete(song("Cold Morning"));
        // Posting "action_gen_new_data" after the delete makes the all-songs list rebuild, so five
        // rows become four.
        EventBus.getDefault().post(new EventBusEvent("action_gen_new_data"));
        assertEquals(4, names(R.id.fragment_home_rcView, R.id.fileName).size());
    }
}
