/*
 * Exercises the data layer under Robolectric: the library groups in DataHolderNew, the Setting and
 * EqSetting singletons saved through the app database's DAOs, song and video playlists, liked
 * songs and the theme-change timer. Before each test, setUp registers MediaStoreProvider, adds
 * three audio files in two folders and calls load, which blocks until DataHolderNew reports
 * onLoaded. The song, video and ids helpers look up loaded tracks and build or flatten video
 * search results. The tests read DataHolderNew's static lists and maps directly, and they rely on
 * getInstance(null) returning the instance an earlier call with a DAO created.
 */
package com.ixvodex.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.huyanh.base.util.EventBusEvent;
import com.ixvodex.media.app.App;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.setting.dao.PlaylistDao;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.stubs.MediaStoreProvider;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private App app;
    /**
     * Holds two of the three songs, so the folder, artist and album groups built from it have size
     * 2, against 1 for jazz.
     */
    private File rock;
    private File jazz;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        MediaStoreProvider.register();
        rock = new File(app.getFilesDir(), "Music/Rock");
        jazz = new File(app.getFilesDir(), "Music/Jazz");
        // The files are added in the order b, C, a, so the a, b, C order asserted later comes from
        // sorting and not from insertion order.
        MediaStoreProvider.addAudio(app, new File(rock, "b.wav"), "b", "Band", "Loud", 1000);
        MediaStoreProvider.addAudio(app, new File(jazz, "C.wav"), "C", "Trio", "Smooth", 1000);
        MediaStoreProvider.addAudio(app, new File(rock, "a.wav"), "a", "Band", "Loud", 1000);
        // Runs after every addAudio call, so the loaded library holds all three files.
        load(app);
    }

    /** Loads the library from the MediaStore stand-in and waits for it. */
    public static void load(App app) throws InterruptedException {
        // The latch starts at one and is released only by onLoaded. If the callback does not
        // arrive within 10 seconds, the assertTrue fails the test instead of letting it hang. The
        // method is public and static so that LibraryScreensTest can reload after it edits media
        // rows.
        final CountDownLatch latch = new CountDownLatch(1);
        DataHolderNew.load(app, app.appDatabase, new DataHolderNewListener() {
            @Override
            public void onLoaded() {
                latch.countDown();
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    private AudioData song(String displayName) {
        // Searches the sorted list by full display name, including the extension. A missing name
        // throws an AssertionError that carries the name, so a bad lookup reads as a test failure.
        for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
            if (audioData.getDisplayName().equals(displayName)) {
                return audioData;
            }
        }
        throw new AssertionError(displayName);
    }

    private static ResultYoutubeV3.Search video(String id) {
        // Parses JSON whose video_id and name are both set to id, so the model's own field mapping
        // fills it. Each call makes a new object, which lets later tests pass two different
        // objects that share a video id.
        return new Gson().fromJson("{\"video_id\":\"" + id + "\",\"name\":\"" + id + "\"}", ResultYoutubeV3.Search.class);
    }

    private static List<String> ids(List<ResultYoutubeV3.Search> items) {
        // Keeps the item order and compares by video id, not object identity, so a list can be
        // checked against plain strings.
        List<String> ids = new ArrayList<>();
        for (ResultYoutubeV3.Search item : items) {
            ids.add(item.getVideo_id());
        }
        return ids;
    }

    @Test
    public void libraryIsGroupedSortedAndDeletedEverywhere() {
        List<String> names = new ArrayList<>();
        for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
            names.add(audioData.getDisplayName());
            // Each song in the sorted list must be the very object stored under its id, not an
            // equal copy.
            assertSame(audioData, DataHolderNew.listMusicById.get(audioData.getId()));
        }
        // Plain String order would put "C.wav" before "a.wav", so this expected order shows the
        // sort ignores case.
        assertEquals(Arrays.asList("a.wav", "b.wav", "C.wav"), names);
        // The folder map is keyed by the absolute path of each file's parent directory.
        assertEquals(2, DataHolderNew.listMusicByFolder.get(rock.getAbsolutePath()).size());
        assertEquals(1, DataHolderNew.listMusicByFolder.get(jazz.getAbsolutePath()).size());
        assertEquals(2, DataHolderNew.listMusicByArtist.get("Band").size());
        assertEquals(2, DataHolderNew.listMusicByAlbum.get("Loud").size());
        assertEquals("null", song("a.wav").getAlbumArt());
        // The size must equal the length of the file on disk.
        assertEquals(new File(rock, "a.wav").length(), song("a.wav").getSize());

        AudioData c = song("C.wav");
        // Liking C before deleting it checks that delete also removes the track from the liked
        // list.
        Favorite.like(app, c);
        DataHolderNew.delete(c);
        assertNull(DataHolderNew.listMusicById.get(c.getId()));
        assertEquals(2, DataHolderNew.listMusicAllSorted.size());
        // Once the jazz folder, the Trio artist and the Smooth album lose their only song, their
        // keys are dropped instead of being left with empty lists.
        assertFalse(DataHolderNew.listMusicByFolder.containsKey(jazz.getAbsolutePath()));
        assertFalse(DataHolderNew.listMusicByArtist.containsKey("Trio"));
        assertFalse(DataHolderNew.listMusicByAlbum.containsKey("Smooth"));
        assertFalse(Favorite.likedTracks.contains(c));
    }

    @Test
    public void settingsPersistAndReload() {
        Setting setting = Setting.getInstance(app.appDatabase.settingDao());
        // These are the values a fresh database row starts with: an empty folder name and a
        // current song of -1.
        assertEquals("", setting.currentFolderName);
        assertEquals(-1, setting.currentSong);
        // eqEnable is set directly with no setter, yet the reloaded row at the next assertions has
        // it true, so it is written along with the setters' saves.
        setting.eqEnable = true;
        setting.setCurrentFolderName("$$$");
        setting.setCurrentSong(7);
        setting.setRepeatMode(2);
        // Once the singleton exists, the DAO argument is not needed: a null DAO returns the same
        // object.
        assertSame(setting, Setting.getInstance(null));
        Setting saved = app.appDatabase.settingDao().load();
        assertTrue(saved.eqEnable);
        assertEquals("$$$", saved.currentFolderName);
        assertEquals(7, saved.currentSong);
        assertEquals(2, saved.repeatMode);

        // With the COLOR style and position 13, the app is not dark and its background is the
        // thirteenth demo drawable. Switching to the IMAGE style alone makes isDarkTheme true.
        assertEquals("", Settings.getThemeImagePath());
        Settings.setStyleTheme(Settings.STYLE_THEME.COLOR);
        Settings.setPositionTheme(13);
        assertFalse(app.isDarkTheme());
        assertEquals(com.huyanh.base.R.drawable.theme_demo_13, app.getCurrentBackground());
        Settings.setStyleTheme(Settings.STYLE_THEME.IMAGE);
        assertTrue(app.isDarkTheme());

        assertFalse(Settings.isPurChase("upgrade_premium"));
        Settings.setPurchase("upgrade_premium", true);
        assertTrue(Settings.isPurChase("upgrade_premium"));
        assertTrue(Settings.isFirstShowPolicy());
        // The first-show policy flag is true only until checkFirstShowPolicy is called.
        Settings.checkFirstShowPolicy();
        assertFalse(Settings.isFirstShowPolicy());

        assertEquals(Arrays.asList("http://sdk.example"), app.baseConfig.getList_host());
        // Changing the config preference is seen at once by the next getList_host call, so the
        // host list is read from preferences on each call.
        app.getSharedPreferences("config", 0).edit().putString("list_host", "http://127.0.0.1:8123").apply();
        assertEquals(Arrays.asList("http://127.0.0.1:8123"), app.baseConfig.getList_host());
    }

    @Test
    public void presetIdsMatchTheirPositions() {
        // A fresh database yields ten built-in presets. The DAO insert gives the added preset id
        // 10, which is its index in the list.
        ArrayList<EqSetting> presets = EqSetting.getInstance(app.appDatabase.eqSettingDao());
        assertEquals(10, presets.size());
        EqSetting.addEqInstance(app.appDatabase.eqSettingDao(), app.appDatabase.eqSettingDao().insert(new EqSetting("Mine")));
        // The cached list is the one addEqInstance appended to, so presets now holds 11 entries.
        assertSame(presets, EqSetting.getInstance(null));
        for (int i = 0; i < presets.size(); i++) {
            assertEquals(i, presets.get(i).id);
        }
        // Changing a preset writes through to its DAO row; the delta of 0 requires exactly 5.
        presets.get(10).setEq60(5);
        assertEquals(5, app.appDatabase.eqSettingDao().load(10).eq60, 0);
    }

    @Test
    public void songPlaylistAppendRemoveReplace() {
        PlaylistDao dao = app.appDatabase.playlistDao();
        ArrayList<Playlist> songLists = Playlist.getInstance(dao, app, false);
        // The first entry in the song playlist list is the favourites playlist, named from a
        // string resource.
        assertEquals(app.getString(R.string.playlist_name_favorite), songLists.get(0).getName());

        Playlist playlist = new Playlist();
        playlist.setName("Mix");
        // A new playlist needs its database id, its DAO and a place in the shared list before it
        // can save its changes and be found by getPlaylist.
        playlist.id = dao.insert(playlist);
        playlist.playlistDao = dao;
        Playlist.getInstance(dao, app).add(playlist);
        AudioData a = song("a.wav");
        AudioData b = song("b.wav");
        AudioData c = song("C.wav");
        playlist.append(a.getId());
        // Appending a again with b leaves [a, b], so an id already in the playlist is not added
        // twice.
        playlist.append(new long[]{a.getId(), b.getId()});
        assertEquals(Arrays.asList(a, b), playlist.listAudioData());
        assertSame(playlist, Playlist.getPlaylist(b));
        playlist.remove(a.getId());
        assertEquals(Arrays.asList(b), playlist.listAudioData());
        // setList replaces the whole list. b then belongs to no playlist, and the stored listId
        // holds the new ids in order joined by "¥¥", for example c's id, then the separator, then
        // a's id.
        playlist.setList(new ArrayList<>(Arrays.asList(c, a)));
        assertNull(Playlist.getPlaylist(b));
        assertEquals(c.getId() + "¥¥" + a.getId(), dao.load(playlist.id).listId);

        // The favourites playlist keeps its ids in a column of its own. A single id is stored with
        // no separator.
        songLists.get(0).append(b.getId());
        assertEquals("" + b.getId(), dao.getListFavorite());
    }

    @Test
    public void youtubePlaylistsAndFavourites() {
        ResultYoutubeV3.Search x = video("x");
        ResultYoutubeV3.Search y = video("y");
        assertFalse(Playlist.checkYoutubeFavorite(app, x));
        // Adding the same video twice still leaves one entry, as the next ids check shows.
        Playlist.addYoutubeFavorite(app, x);
        Playlist.addYoutubeFavorite(app, x);
        assertTrue(Playlist.checkYoutubeFavorite(app, x));
        Playlist favourites = Playlist.getPlaylist(app, x);
        assertEquals(Arrays.asList("x"), ids(favourites.getAllYoutubeItems(app)));
        Playlist.removeYoutubeFavorite(app, x);
        assertFalse(Playlist.checkYoutubeFavorite(app, x));

        PlaylistDao dao = app.appDatabase.playlistDao();
        Playlist playlist = new Playlist();
        playlist.setName("Videos");
        playlist.setYoutubePlaylist(true);
        playlist.id = dao.insert(playlist);
        playlist.playlistDao = dao;
        Playlist.getInstance(dao, app).add(playlist);
        // The third item is a separate object with id x, yet only x and y are stored, so
        // duplicates are matched by video id.
        playlist.addYoutubeItems(app, new ArrayList<>(Arrays.asList(x, y, video("x"))));
        assertEquals(Arrays.asList("x", "y"), ids(playlist.getAllYoutubeItems(app)));
        assertSame(playlist, Playlist.getPlaylist(app, y));
        playlist.removeYoutubeItems(app, x);
        assertEquals(Arrays.asList("y"), ids(playlist.getAllYoutubeItems(app)));
        // With the true flag, the cached list has two entries at this point.
        assertEquals(2, Playlist.getInstance(null, app, true).size());

        // Overwriting the listYoutube field and calling refresh leaves the items as they were.
        // removeAllItems then stores an empty JSON array in the row.
        playlist.listYoutube = "[]";
        playlist.refresh();
        assertEquals(Arrays.asList("y"), ids(playlist.getAllYoutubeItems(app)));
        playlist.removeAllItems(app);
        assertEquals("[]", dao.load(playlist.id).listYoutube);
    }

    @Test
    public void likedSongsPersistAcrossLoads() throws Exception {
        AudioData a = song("a.wav");
        // A second like of the same track adds nothing.
        Favorite.like(app, a);
        Favorite.like(app, a);
        assertEquals(Arrays.asList(a), Favorite.likedTracks);
        load(app);
        // After a reload, song returns a newly loaded object, and the liked list is rebuilt from
        // storage to match it.
        assertEquals(Arrays.asList(song("a.wav")), Favorite.likedTracks);
        Favorite.unlike(app, song("a.wav"));
        // Unliking is saved too: the next load finds no liked songs.
        load(app);
        assertTrue(Favorite.likedTracks.isEmpty());
    }

    /**
     * Records the action of each EventBusEvent in the order it arrives. The class is public and
     * static so EventBus can call its subscriber.
     */
    public static class ThemeEvents {
        final List<String> actions = new ArrayList<>();

        @Subscribe
        public void onEvent(EventBusEvent event) {
            actions.add(event.getAction());
        }
    }

    @Test
    public void themeTimerFollowsTheSchedule() {
        ThemeEvents events = new ThemeEvents();
        EventBus.getDefault().register(events);
        Settings.setStyleTheme(Settings.STYLE_THEME.COLOR);
        Settings.setPositionTheme(23);
        // Two and a half hours is 150 minutes. At 149 minutes the position is still 23; one more
        // minute moves it to 0 and posts a single action_change_theme event.
        Settings.setChangeTheme(Settings.CHANGE_THEME.HOURS_2_30);
        app.setUpTimerChangeTheme();
        ShadowLooper.idleMainLooper(149, TimeUnit.MINUTES);
        assertEquals(23, Settings.getPositionTheme());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(0, Settings.getPositionTheme());
        assertEquals(Arrays.asList("action_change_theme"), events.actions);

        // With the NO setting, re-arming the timer leaves the position unchanged even after three
        // hours.
        Settings.setChangeTheme(Settings.CHANGE_THEME.NO);
        app.setUpTimerChangeTheme();
        ShadowLooper.idleMainLooper(3, TimeUnit.HOURS);
        assertEquals(0, Settings.getPositionTheme());

        Settings.setChangeTheme(Settings.CHANGE_THEME.DAILY);
        // With a stored daily date in the past, the first idle after setUpTimerChangeTheme
        // advances the position from 0 to 1 and replaces the stored date.
        Settings.setThemeDailyDate("2020-01-01");
        app.setUpTimerChangeTheme();
        ShadowLooper.idleMainLooper();
        assertEquals(1, Settings.getPositionTheme());
        assertFalse(Settings.getThemeDailyDate().equals("2020-01-01"));
        EventBus.getDefault().unregister(events);
    }
}
