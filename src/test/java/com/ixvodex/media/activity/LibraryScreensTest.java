/*
 * Drives the app's screens end to end under Robolectric, starting from the home activity AppHost
 * starts and the library it loads. Each test clicks through to an artist, folder, song list,
 * information, player, add-song or converted-audio screen, then checks the rows shown, search
 * filtering, deletes and what the playback service queues. opened builds the activity the last
 * click started and records its controller so that closeScreens can tear it down. rows lays a
 * RecyclerView out tall enough to read every row. assertPlayed compares the service's queue and
 * current id with the folder type, folder name and song saved in Setting.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixvodex.media.DataLayerTest;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.stubs.AppHost;
import com.ixvodex.media.stubs.MediaStoreProvider;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {
    private App app;
    private MainActivityNew home;
    /**
     * The playback service bound during setUp; assertPlayed reads its queue and current audio id.
     */
    private IMediaPlaybackService service;
    /**
     * Controllers that opened creates, kept so closeScreens can shut each one down after the test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        home = AppHost.startHome();
        // the screens' loads and searches run at once, and their results reach the rows at the next idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (App) home.getApplication();
        // Waits up to five seconds for MusicUtils to bind the service, since assertPlayed reads
        // the service's queue.
        AppHost.idleUntil(() -> MusicUtils.INSTANCE.getSService() != null, 5000);
        service = MusicUtils.INSTANCE.getSService();
    }

    // PlayerActivity's refresh loop, left running, upsets later tests' clocks
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            // Follows the lifecycle order pause, stop, destroy, so each screen's loops stop before
            // the next test.
            screen.pause().stop().destroy();
        }
    }

    /** Checks that from started cls, and creates it from that intent. */
    private <T extends Activity> T opened(Activity from, Class<T> cls) {
        // The condition is never true, so this only lets 100 ms of main-looper time pass for a
        // posted startActivity to run.
        AppHost.idleUntil(() -> false, 100);
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // in order. The screen is then built from that very intent, so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Lays the list out tall enough for every row; the rows' texts of textId, with the views in views. */
    private static List<String> rows(Activity activity, int rcId, int textId, List<View> views) {
        AppHost.idleUntil(() -> false, 300);
        RecyclerView rc = activity.findViewById(rcId);
        // An exact 480 by 8000 size lets the RecyclerView bind every row at once, not just the
        // rows that fit a default size.
        rc.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 480, 8000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rc.getChildCount(); i++) {
            TextView tv = rc.getChildAt(i).findViewById(textId);
            // Rows with no view of textId are skipped, so names and views stay aligned index by
            // index.
            if (tv != null) {
                names.add(tv.getText().toString());
                views.add(rc.getChildAt(i));
            }
        }
        return names;
    }

    private static List<String> rows(Activity activity, int rcId, int textId) {
        return rows(activity, rcId, textId, new ArrayList<>());
    }

    private static View row(Activity activity, int rcId, int textId, String name) {
        List<View> views = new ArrayList<>();
        // If name is absent, indexOf gives -1 and get throws, which fails the test.
        return views.get(rows(activity, rcId, textId, views).indexOf(name));
    }

    private static void search(Activity activity, int ivSearchId, int etSearchId, String query) {
        EditText etSearch = activity.findViewById(etSearchId);
        // Clicks the search icon only while the field lacks focus, so the first search opens the
        // field and later searches just replace the text.
        if (!etSearch.hasFocus()) {
            activity.findViewById(ivSearchId).performClick();
        }
        etSearch.setText(query);
    }

    /** Runs the pull-to-refresh listener: the spinner's end-of-animation callback that calls it needs drawing, which Robolectric doesn't do. */
    private static void pull(Activity activity, int swipeId) throws Exception {
        // Reads the private listener field by reflection, because SwipeRefreshLayout offers no
        // getter for it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(swipeId))).onRefresh();
    }

    /** Clicks the popup window item labelled label. */
    private static void popupItem(Activity activity, int label) {
        // The popup is taken to be the last view added to the window manager. Its first child
        // holds one TextView per item, each matched against the label's string.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        ViewGroup items = (ViewGroup) ((ViewGroup) views.get(views.size() - 1)).getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (((TextView) items.getChildAt(i)).getText().toString().equals(activity.getString(label))) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(activity.getString(label));
    }

    private Playlist mix() {
        // Sets up the playlist the same way DataLayerTest does: inserted for an id, given its DAO
        // and added to the shared list.
        Playlist mix = new Playlist();
        mix.setName("Mix");
        mix.id = app.appDatabase.playlistDao().insert(mix);
        mix.playlistDao = app.appDatabase.playlistDao();
        Playlist.getInstance(mix.playlistDao, app).add(mix);
        return mix;
    }

    private static AudioData song(String title) {
        // Looks a song up by title, appending ".wav" to match the display name.
        for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
            if (audioData.getDisplayName().equals(title + ".wav")) {
                return audioData;
            }
        }
        throw new AssertionError(title);
    }

    private static long[] ids(List<AudioData> list) {
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).getId();
        }
        return ids;
    }

    /**
     * The tests pass folder type 1 for a folder, 2 for an artist and 4 for the all-songs list. The
     * queue must hold the group's ids in the group's order.
     */
    private void assertPlayed(List<AudioData> queue, AudioData song, long type, String name) throws Exception {
        assertArrayEquals(ids(queue), service.getQueue());
        assertEquals(song.getId(), service.getAudioId());
        Setting setting = Setting.getInstance(null);
        assertEquals(type, setting.currentFolderType);
        assertEquals(name, setting.currentFolderName);
        assertEquals(song.getId(), setting.currentSong);
    }

    @Test
    public void artistsSearchOpenAnArtistsSongsAndPlayThem() throws Exception {
        home.findViewById(R.id.view_slide_menu_artist).performClick();
        ArtistActivity artists = opened(home, ArtistActivity.class);
        int rc = R.id.activity_artist_rcView;
        int name = R.id.item_audio_view234_tvName;
        assertEquals(Arrays.asList("Anna Berg", "Marco Lenz", "The Quiet Owls"), rows(artists, rc, name));
        // The count line reads "2 songs" for an artist with two tracks.
        assertEquals("2 songs", ((TextView) row(artists, rc, name, "Anna Berg").findViewById(R.id.item_audio_view234_tvCount)).getText());

        // "BÈRG" matches "Anna Berg", so artist search ignores both case and accents.
        search(artists, R.id.activity_artist_actionbar_ivSearch, R.id.activity_artist_actionbar_etSearch, "BÈRG");
        assertEquals(Arrays.asList("Anna Berg"), rows(artists, rc, name));
        search(artists, R.id.activity_artist_actionbar_ivSearch, R.id.activity_artist_actionbar_etSearch, "jazz");
        assertEquals(Arrays.asList(), rows(artists, rc, name));
        // An empty result shows the no-data view; clearing the query hides it again.
        assertTrue(artists.findViewById(R.id.activity_artist_tvNoData).isShown());
        search(artists, R.id.activity_artist_actionbar_ivSearch, R.id.activity_artist_actionbar_etSearch, "");
        assertEquals(3, rows(artists, rc, name).size());
        assertFalse(artists.findViewById(R.id.activity_artist_tvNoData).isShown());
        // a letter deleted before its search ends leaves the whole list
        search(artists, R.id.activity_artist_actionbar_ivSearch, R.id.activity_artist_actionbar_etSearch, "o");
        search(artists, R.id.activity_artist_actionbar_ivSearch, R.id.activity_artist_actionbar_etSearch, "");
        assertEquals(3, rows(artists, rc, name).size());

        row(artists, rc, name, "Anna Berg").performClick();
        ListMusicActivity list = opened(artists, ListMusicActivity.class);
        assertEquals("Anna Berg", ((TextView) list.findViewById(R.id.activity_list_music_tvTitle)).getText());
        assertEquals(Arrays.asList("Blue River.wav", "Cold Morning.wav"), rows(list, R.id.activity_list_music_rcView, R.id.fileName));
        row(list, R.id.activity_list_music_rcView, R.id.fileName, "Cold Morning.wav").performClick();
        // Clicking one song queues the artist's whole group, with the clicked song current and
        // Setting saved with type 2 and the artist's name.
        assertPlayed(DataHolderNew.listMusicByArtist.get("Anna Berg"), song("Cold Morning"), 2, "Anna Berg");
        // a song deleted from its information page leaves the group's list; the group's last one closes it
        for (String title : new String[]{"Blue River", "Cold Morning"}) {
            row(list, R.id.activity_list_music_rcView, R.id.fileName, title + ".wav").findViewById(R.id.btnFileOption).performClick();
            InformationActivity info = opened(list, InformationActivity.class);
            assertEquals(song(title).getId(), info.getIntent().getLongExtra("id", -1));
            info.findViewById(R.id.activity_information_actionbar_ivDelete).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Confirming the delete finishes the information page, and the list behind it then
            // drops that row.
            AppHost.idleUntil(info::isFinishing, 1000);
            if (title.equals("Blue River"))
                assertEquals(Arrays.asList("Cold Morning.wav"), rows(list, R.id.activity_list_music_rcView, R.id.fileName));
        }
        assertTrue(list.isFinishing());
    }

    @Test
    public void foldersReloadOnlyWithPermissionPopupFadesAndShufflePlaysAFolder() throws Exception {
        home.findViewById(R.id.view_slide_menu_folder).performClick();
        FolderActivity folders = opened(home, FolderActivity.class);
        int rc = R.id.activity_folder_rcView;
        int name = R.id.item_audio_view234_tvName;
        assertEquals(Arrays.asList("Autumn", "City Walks", "Northern Lights"), rows(folders, rc, name));
        // "wâlk" matches "City Walks", so folder search also ignores accents.
        search(folders, R.id.activity_folder_actionbar_ivSearch, R.id.activity_folder_actionbar_etSearch, "wâlk");
        assertEquals(Arrays.asList("City Walks"), rows(folders, rc, name));
        search(folders, R.id.activity_folder_actionbar_ivSearch, R.id.activity_folder_actionbar_etSearch, "music");
        assertEquals(Arrays.asList(), rows(folders, rc, name));
        assertTrue(folders.findViewById(R.id.activity_folder_tvNoData).isShown());
        search(folders, R.id.activity_folder_actionbar_ivSearch, R.id.activity_folder_actionbar_etSearch, "");
        assertFalse(folders.findViewById(R.id.activity_folder_tvNoData).isShown());
        search(folders, R.id.activity_folder_actionbar_ivSearch, R.id.activity_folder_actionbar_etSearch, "a");
        search(folders, R.id.activity_folder_actionbar_ivSearch, R.id.activity_folder_actionbar_etSearch, "");
        assertEquals(3, rows(folders, rc, name).size());

        File jazz = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Jazz");
        // The new song lands in a fourth folder, Jazz, but only a reload shows it.
        MediaStoreProvider.addAudio(app, new File(jazz, "Blue Note.wav"), "Blue Note", "Trio", "Jazz", 2000);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView rcView = folders.findViewById(rc);
        pull(folders, R.id.activity_folder_swipeRefresh);
        // Without write permission, the pull does not reload, so the adapter stays at three
        // folders for the whole second.
        assertFalse(AppHost.idleUntil(() -> rcView.getAdapter().getItemCount() == 4, 1000));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pull(folders, R.id.activity_folder_swipeRefresh);
        // Once permission is granted, the same pull reloads the library and the new folder appears
        // in sorted position.
        assertTrue(AppHost.idleUntil(() -> rcView.getAdapter().getItemCount() == 4, 5000));
        assertEquals(Arrays.asList("Autumn", "City Walks", "Jazz", "Northern Lights"), rows(folders, rc, name));

        View backdrop = folders.findViewById(R.id.activity_folder_bgPopupWindow);
        row(folders, rc, name, "Jazz").findViewById(R.id.item_audio_view234_ivMore).performClick();
        AppHost.idleUntil(() -> false, 500);
        // After the menu opens, the backdrop behind the popup is shown fully opaque.
        assertTrue(backdrop.isShown());
        assertEquals(1, backdrop.getAlpha(), 0);
        // The back press closes the popup and hides the backdrop without finishing the activity.
        folders.onBackPressed();
        AppHost.idleUntil(() -> false, 500);
        assertFalse(backdrop.isShown());
        assertFalse(folders.isFinishing());

        folders.findViewById(R.id.activity_folder_ivShuffle).performClick();
        // Which folder and song shuffle picks is read back from Setting, and that pick is what
        // assertPlayed checks.
        Setting setting = Setting.getInstance(null);
        assertEquals(1, setting.currentFolderType);
        List<AudioData> folder = DataHolderNew.listMusicByFolder.get(setting.currentFolderName);
        assertPlayed(folder, DataHolderNew.listMusicById.get(setting.currentSong), 1, setting.currentFolderName);

        // a new start queues the same folder again
        MediaPlaybackService again = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Binds a newly created service, so the restarted home activity gets a queue rebuilt from
        // Setting, not the first service's state.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), again.onBind(new Intent()));
        MainActivityNew restarted = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        // The check waits until the home fragment has a view, since the queue is set up as the
        // restarted screen starts.
        assertTrue(AppHost.idleUntil(() -> restarted.fragmentHome.getView() != null, 5000));
        assertArrayEquals(ids(folder), restarted.mService.getQueue());
    }

    @Test
    public void informationFromThePlayerShowsTheTrackPlaysAndDeletesIt() throws Exception {
        AudioData evening = song("Evening Train");
        Calendar added = Calendar.getInstance();
        added.set(2020, Calendar.MAY, 17, 15, 30, 0);
        ContentValues values = new ContentValues();
        // DATE_ADDED is stored in seconds, hence the division of milliseconds by 1000. The reload
        // picks up the change, and evening is looked up again because loading creates new
        // AudioData objects.
        values.put(MediaStore.Audio.Media.DATE_ADDED, added.getTimeInMillis() / 1000);
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, "_id = ?", new String[]{"" + evening.getId()});
        DataLayerTest.load(app);
        evening = song("Evening Train");
        row(home, R.id.fragment_home_rcView, R.id.fileName, "Evening Train.wav").performClick();
        // The play/pause button is pressed after the row click, before the now-playing bar is
        // opened.
        home.findViewById(R.id.fragment_home_ivPlayPause).performClick();

        home.findViewById(R.id.fragment_home_nowPlaying).performClick();
        PlayerActivity player = opened(home, PlayerActivity.class);
        player.findViewById(R.id.rotate_album_ivMore).performClick();
        // The information page is reached through the player's popup menu, not from a list row.
        popupItem(player, R.string.popup_window_ext_information);
        InformationActivity info = opened(player, InformationActivity.class);
        int[] fields = {R.id.acitivity_information_name_tvDes, R.id.acitivity_information_size_tvDes, R.id.acitivity_information_duration_tvDes,
                R.id.acitivity_information_artist_tvDes, R.id.acitivity_information_date_tvDes, R.id.acitivity_information_path_tvDes,
                R.id.acitivity_information_codec_tvDes};
        List<String> texts = new ArrayList<>();
        for (int id : fields) {
            texts.add(((TextView) info.findViewById(id)).getText().toString());
        }
        File file = new File(evening.getData());
        // The expected fields, in order, are name, size, duration, artist, date added, path and
        // MIME type.
        assertEquals(Arrays.asList("Evening Train.wav", "23.5 KB", "00:03", "The Quiet Owls", "2020-05-17 15:30:00", file.getPath(), "audio/x-wav"), texts);

        info.findViewById(R.id.acitivity_information_ivPlay).performClick();
        // Playing from this page queues the whole sorted library with type 4.
        assertPlayed(DataHolderNew.listMusicAllSorted, evening, 4, Setting.getInstance(null).currentFolderName);

        info.findViewById(R.id.activity_information_actionbar_ivDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> info.isFinishing(), 1000);
        assertTrue(info.isFinishing());
        // The delete removes the MediaStore row and the file on disk as well as the in-memory
        // maps.
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_id = ?", new String[]{"" + evening.getId()}, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertFalse(file.exists());
        assertNull(DataHolderNew.listMusicById.get(evening.getId()));
        assertFalse(DataHolderNew.listMusicByArtist.get("The Quiet Owls").contains(evening));
        // Only four rows remain on the home list, so the home list also drops the deleted song.
        assertEquals(4, rows(home, R.id.fragment_home_rcView, R.id.fileName).size());
    }

    @Test
    public void addSongsReplacesThePlaylistsSongs() throws Exception {
        Playlist mix = mix();
        // Blue River is already in the playlist, so the add-song screen opens with only that song
        // checked and "Add (1)".
        mix.append(song("Blue River").getId());

        ((ViewGroup) home.findViewById(R.id.fragment_home_tabs)).getChildAt(1).performClick();
        row(home, R.id.fragment_home_rcView, R.id.folder_item_grid_tvName, "Mix").performClick();
        home.findViewById(R.id.fragment_home_page_tvAdd).performClick();
        AddSongActivity add = opened(home, AddSongActivity.class);
        int rc = R.id.activity_add_song_rcView;
        int name = R.id.item_add_song_tvName;
        List<View> views = new ArrayList<>();
        assertEquals(Arrays.asList("Blue River.wav", "Cold Morning.wav", "Dancing Leaves.wav", "Evening Train.wav", "Zebra Crossing.wav"), rows(add, rc, name, views));
        for (View view : views) {
            assertEquals(view == views.get(0), ((CheckBox) view.findViewById(R.id.item_add_song_cbCheck)).isChecked());
        }
        TextView tvAdd = add.findViewById(R.id.activity_add_song_tvAdd);
        assertEquals("Add (1)", tvAdd.getText());
        CheckBox all = add.findViewById(R.id.activity_add_song_actionbar_cb);
        // The header checkbox checks all five songs, and a second click unchecks them all.
        all.performClick();
        assertEquals("Add (5)", tvAdd.getText());
        all.performClick();
        assertEquals("Add (0)", tvAdd.getText());
        // Zebra Crossing is clicked before Cold Morning, yet the saved playlist lists Cold Morning
        // first, so it keeps library order, not click order.
        row(add, rc, name, "Zebra Crossing.wav").performClick();
        row(add, rc, name, "Cold Morning.wav").performClick();
        AppHost.idleUntil(() -> false, 1000);
        assertEquals("Add (2)", tvAdd.getText());

        // Add replaces the playlist's songs, so Blue River is gone, and the screen returns
        // RESULT_OK.
        tvAdd.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList(song("Cold Morning"), song("Zebra Crossing")), mix.listAudioData());
        // The home screen gets the result for the intent it started, which makes its playlist page
        // show the new songs.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Cold Morning.wav", "Zebra Crossing.wav"), rows(home, R.id.fragment_home_page_rcView, R.id.fileName));
    }

    @Test
    public void songMenuAddsTheSongToTheChosenPlaylist() throws Exception {
        Playlist mix = mix();

        row(home, R.id.fragment_home_rcView, R.id.fileName, "Evening Train.wav").findViewById(R.id.btnFileOption).performClick();
        AppHost.idleUntil(() -> false, 100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            names.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        // The dialog lists "Liked songs", then the favourites playlist, then Mix.
        assertEquals(Arrays.asList("Liked songs", app.getString(R.string.playlist_name_favorite), "Mix"), names);
        // Position 2 picks Mix; the toast names the chosen playlist.
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals(Arrays.asList(song("Evening Train")), mix.listAudioData());
        assertEquals("Added to playlist Mix", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void convertedAudioListsItsFolderAndPlaysIt() throws Exception {
        home.findViewById(R.id.view_slide_menu_audio_converted).performClick();
        AudioConverted none = opened(home, AudioConverted.class);
        // Before any converted files exist, the screen shows only its no-data view.
        assertTrue(none.findViewById(R.id.activity_audio_converted_tvNoData).isShown());

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioConverted");
        MediaStoreProvider.addAudio(app, new File(folder, "Talk.wav"), "Talk", null, null, 2000);
        MediaStoreProvider.addAudio(app, new File(folder, "Song.wav"), "Song", null, null, 2000);
        // The reload brings in the two new files, and the screen is opened again so it lists them.
        DataLayerTest.load(app);
        home.findViewById(R.id.view_slide_menu_audio_converted).performClick();
        AudioConverted converted = opened(home, AudioConverted.class);
        assertFalse(converted.findViewById(R.id.activity_audio_converted_tvNoData).isShown());
        int rc = R.id.activity_audio_converted_rcView;
        // Talk is listed before Song, so this screen does not sort by name.
        assertEquals(Arrays.asList("Talk.wav", "Song.wav"), rows(converted, rc, R.id.item_audio_converted_tvName));
        row(converted, rc, R.id.item_audio_converted_tvName, "Song.wav").performClick();
        // Clicking a row plays it within its folder, queued with type 1 and the folder's path as
        // the name.
        assertPlayed(DataHolderNew.listMusicByFolder.get(folder.getPath()), song("Song"), 1, folder.getPath());
    }
}
