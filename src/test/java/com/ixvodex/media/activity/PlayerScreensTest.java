/*
 * Robolectric tests that drive the player screens through a real home activity and the bound
 * playback service. They click views by id and check what the screens show, what the service holds
 * and what the settings database stores. Each test gets its home screen and service from the
 * @Before hook, and most tests play the first library song before opening a screen from the intent
 * that home or another screen fires. Screens built with start are recorded so @After can pause the
 * service and tear them all down. Time moves only through idle, so blinking, dimming and seeking
 * are checked against explicit durations, and hidden state on the service, player and helpers is
 * read by reflection through field.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.stubs.AppHost;
import com.ixvodex.media.view.VisualizerExt;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/** The player screen and its pages, the equalizer, the lock screen, drive mode and the local queue. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    /**
     * Home activity for the current test; the intents that open the player, equalizer and drive
     * mode are taken from its shadow.
     */
    private MainActivityNew home;
    private App app;
    private IMediaPlaybackService service;
    /**
     * JUnit makes a new instance for each test, so this starts null and the create listener keeps
     * only the first player made. Tests read its eq and bass fields and the shadow's channel
     * volumes.
     */
    private MediaPlayer player;
    private ShadowMediaPlayer shadowPlayer;
    /**
     * Song playing after playFirstSong; it stays null in tests that never call it.
     */
    private AudioData first;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startHome() throws Exception {
        // the service's own player is the first one made
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            // The listener stays registered and fires for every later MediaPlayer, so the null
            // check keeps the first one.
            if (player == null) {
                player = created;
                shadowPlayer = shadow;
            }
        });
        home = AppHost.startHome();
        // frames wait for the clock: with a spinning disc, Robolectric's own frames would run it for seconds
        ShadowChoreographer.setPaused(true);
        app = (App) home.getApplication();
        // Tests use this service to play, pause, seek and inspect the queue; some swap it out on
        // MusicUtils and put it back.
        service = MusicUtils.INSTANCE.getSService();
    }

    @After
    public void closeScreens() throws Exception {
        // each player screen's visualizer thread keeps posting while its service plays
        service.pause();
        // Each controller goes through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    @Test
    public void playerPlaysPausesSeeksMovesAndSavesModes() throws Exception {
        // Snapshot of the live threads, so that threads started by the screen can be picked out
        // after it closes.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        PlayerActivity screen = openPlayer();
        assertEquals(first.getDisplayName(), text(screen, R.id.player_tv_title));
        View disc = screen.findViewById(R.id.rotate_album_iv_disc);
        // The disc has an animation only while the service plays, so toggling play also checks the
        // animation is set and cleared.
        click(screen, R.id.fplayer_play_pause);
        assertTrue(service.isPlaying());
        assertNotNull(disc.getAnimation());
        click(screen, R.id.fplayer_play_pause);
        assertFalse(service.isPlaying());
        assertNull(disc.getAnimation());
        // the bar works in thousandths of the song
        SeekBar bar = screen.findViewById(R.id.fplayer_seek);
        // The listener is called directly as a user drag: 500 of 1000 asks for the middle of the
        // song.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Lets the seek reach the service before the position is compared.
        idle(20);
        // Integer halving: for a 10000 ms song the expected position is 5000.
        assertEquals(service.duration() / 2, service.position());
        // each second the screen shows the position; paused, the time blinks
        TextView time = screen.findViewById(R.id.fplayer_tv_current_time);
        // Two rounds check the visibility flips both ways, from shown to hidden and back, one
        // second apart.
        for (int i = 0; i < 2; i++) {
            int shown = time.getVisibility();
            idle(1000);
            assertNotEquals(shown, time.getVisibility());
        }
        // The bar still reads 500 because the service is paused and the position has not moved
        // since the seek.
        assertEquals(500, bar.getProgress());
        // makeTimeString takes whole seconds, so the millisecond position is divided by 1000.
        assertEquals(MusicUtils.INSTANCE.makeTimeString(app, service.position() / 1000), time.getText().toString());
        click(screen, R.id.fplayer_next);
        idle(20);
        assertTrue(service.isPlaying());
        // The title follows the new song, looked up by the service's current id.
        assertEquals(DataHolderNew.listMusicById.get(service.getAudioId()).getDisplayName(), text(screen, R.id.player_tv_title));
        // One tap turns shuffle from 0 to 1, both in the stored setting and in the service.
        click(screen, R.id.fplayer_iv_linear);
        assertEquals(1, saved().shuffleMode);
        assertEquals(1, serviceMode("shuffleMode"));
        assertRepeatCycles(screen.findViewById(R.id.fplayer_iv_loop));
        // a swipe or tap selects a tab: it shows the selected icon, the one left the plain one
        TabLayout tabs = screen.findViewById(R.id.player_tab_layout);
        // Tab 2 is the booster page, the one whose switch the next test flips.
        tabs.getTabAt(2).select();
        idle(200);
        assertEquals(R.drawable.ext_ic_player_bottom_boost_selected, shadowOf(tabs.getTabAt(2).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ext_ic_player_bottom_art, shadowOf(tabs.getTabAt(0).getIcon()).getCreatedFromResId());

        // the screen's visualizer thread ends with it
        screens.remove(0).pause().stop().destroy();
        List<Thread> threads = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getClass().getEnclosingClass() == PlayerActivity.class) threads.add(thread);
        assertEquals(1, threads.size());
        // The thread stops on its own, so the test waits up to 2 s before checking that it is no
        // longer alive.
        threads.get(0).join(2000);
        assertFalse(threads.get(0).isAlive());
    }

    @Test
    public void playerButtonsAndAlbumPage() throws Exception {
        playFirstSong();
        Favorite.like(app, first);
        // The song's own rating is zeroed so the check below can pass only if the screen copies
        // the rate from the play record.
        first.setRating(0);
        click(home, R.id.fragment_home_nowPlaying);
        PlayerActivity screen = start(PlayerActivity.class, shadowOf(home).getNextStartedActivity());
        // the play record's rate is copied to the song shown
        assertEquals(1, field(first, "rating"));
        View add = screen.findViewById(R.id.player_iv_favourite);
        add.performClick();
        // Item 0 of the dialog's list adds the song to favourites, which are stored as a string of
        // ids.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals(String.valueOf(first.getId()), app.appDatabase.playlistDao().getListFavorite());
        assertEquals(R.drawable.ic_playlist_add_check_white_48dp, icon(add));
        // A second tap removes the song without a dialog, leaving the favourite ids empty.
        add.performClick();
        assertEquals("", app.appDatabase.playlistDao().getListFavorite());
        assertEquals(R.drawable.ic_playlist_add_white_48dp, icon(add));

        ArrayList<ResultYoutubeV3.Search> videos = new ArrayList<>();
        // Gson builds a search result with only its video id set.
        videos.add(new Gson().fromJson("{\"video_id\": \"abc\"}", ResultYoutubeV3.Search.class));
        app.setupYoutubeList(videos, 0);
        // With activity checks still off, the app-scheme URI is started as is.
        assertEquals(Uri.parse("vnd.youtube:abc"), openOnYoutube(screen).getData());
        // From here, starting an intent that nothing resolves fails, and only the web watch URL is
        // registered, so the next attempt ends on that URL.
        shadowOf(app).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=abc"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, info);
        assertEquals(browser.getData(), openOnYoutube(screen).getData());
        // Clears the video list again, with -1 as its index.
        app.setupYoutubeList(new ArrayList<>(), -1);

        // the banner stand-in never loads, so the disc stays
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rotate_album_iv_disc).getVisibility());
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.rotate_album_rl_ads).getVisibility());
        click(screen, R.id.rotate_album_iv_queue);
        assertEquals(PlayingListActicity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(screen, R.id.player_iv_flock);
        Intent lock = shadowOf(screen).getNextStartedActivity();
        assertEquals(FakeLockScreen.class.getName(), lock.getComponent().getClassName());
        // The default passed is true, so the check proves the extra is present and set to false.
        assertFalse(lock.getBooleanExtra("offScreenDialog", true));
        View backdrop = screen.findViewById(R.id.fragment_player_bgPopupWindow);
        click(screen, R.id.rotate_album_ivMore);
        // 500 ms lets the popup's fade finish, so the backdrop's alpha has reached 1.
        idle(500);
        assertEquals(View.VISIBLE, backdrop.getVisibility());
        assertEquals(1f, backdrop.getAlpha(), 0);
        // Back closes the popup first; the screen itself does not finish.
        screen.onBackPressed();
        idle(500);
        assertEquals(View.GONE, backdrop.getVisibility());
        assertFalse(screen.isFinishing());

        click(screen, R.id.fplayer_next);
        idle(20);
        // Moving to the next song writes a row for it to the favorite table, which holds play
        // records.
        List<Long> recorded = new ArrayList<>();
        for (Favorite f : app.appDatabase.favoriteDao().loadAll()) recorded.add(f.id);
        assertTrue(recorded.contains(service.getAudioId()));
    }

    @Test
    public void playerPagesPresetBoosterVisualizerLyrics() throws Exception {
        // Settings made before the player opens: EQ on and a bass gain of 4, which the booster
        // applies later.
        Setting.getInstance(null).setEqEnable(true);
        Setting.getInstance(null).setBassGain(4);
        PlayerActivity screen = openPlayer();
        TabLayout tabs = screen.findViewById(R.id.player_tab_layout);
        tabs.getTabAt(1).select();
        click(screen, R.id.view_eq_tab_setting_tvPreset);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1234, request.requestCode);
        EqSelectActivity presets = start(EqSelectActivity.class, request.intent);
        // Row 2 of the preset list selects preset 2.
        row(presets.findViewById(R.id.activity_select_eq_rcView), 2).performClick();
        // The result is handed back by hand, because the preset screen was built on its own and
        // not by the player.
        shadowOf(screen).receiveResult(request.intent, shadowOf(presets).getResultCode(), shadowOf(presets).getResultIntent());
        assertEquals(2, saved().eqPreset);
        // The player's eq array must hold preset 2's seven gains in band order, as gains lists
        // them.
        assertArrayEquals(gains(EqSetting.getInstance(null).get(2)), (double[]) field(player, "eq"), 0);

        // add a preset by name
        click(screen, R.id.view_eq_tab_setting_tvAdd);
        EqSelectActivity adding = start(EqSelectActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent);
        View panel = adding.findViewById(R.id.favorite_view_rlAdd);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // OK with an empty name only shows a toast, and the panel stays open.
        click(adding, R.id.favorite_view_rlAdd_tvOk);
        assertEquals(app.getString(R.string.play_list_add_et_null), ShadowToast.getTextOfLatestToast());
        ((TextView) adding.findViewById(R.id.favorite_view_rlAdd_et)).setText("Mine");
        click(adding, R.id.favorite_view_rlAdd_tvOk);
        RecyclerView list = adding.findViewById(R.id.activity_select_eq_rcView);
        // Polls until the panel hides or 3000 ms pass.
        assertTrue(AppHost.idleUntil(() -> panel.getVisibility() == View.GONE, 3000));
        // The new preset "Mine" lands at index 10, the last of the 11 rows.
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("Mine", ((TextView) row(list, 10)).getText().toString());

        tabs.getTabAt(2).select();
        click(screen, R.id.view_booster_setting_sw);
        // The booster switch is stored as 1 in reserveField1.
        assertEquals(1, saved().reserveField1);
        // The bass gain of 4 set before the screen opened reaches the player as 4.0 once the
        // booster is on.
        assertEquals(4.0, field(player, "bass"));

        // Playing lets the visualizer receive data for the bars to draw.
        click(screen, R.id.fplayer_play_pause);
        tabs.getTabAt(3).select();
        // find looks only at the pager's direct children.
        VisualizerExt bars = (VisualizerExt) find(screen.findViewById(R.id.vp_information), VisualizerExt.class);
        // A size is given by hand so drawing has an area to paint.
        bars.layout(0, 0, 320, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888));
        // the feed thread polls in real time
        for (int i = 0; i < 100 && shadowOf(canvas).getRectPaintHistoryCount() == 0; i++) {
            Thread.sleep(30);
            idle(20);
            bars.draw(canvas);
        }
        // The draw that ends the loop paints 32 rectangles.
        assertEquals(32, shadowOf(canvas).getRectPaintHistoryCount());

        service.pause();
        File song = new File(DataHolderNew.listMusicById.get(service.getAudioId()).getData());
        // A lyric file is written next to the song, with the same name and .lrc in place of .wav.
        Files.write(new File(song.getParent(), song.getName().replace(".wav", ".lrc")).toPath(), "[00:01.00]la la".getBytes());
        tabs.getTabAt(4).select();
        idle(1000);
        assertEquals("\n[00:01.00]la la\n", text(screen, R.id.lyric));
    }

    @Test
    public void equalizerScreenSavesAndPlaysEachControl() throws Exception {
        playFirstSong();
        click(home, R.id.fragment_home_ivEq);
        idle(100);
        // Turning the EQ on pushes preset 0's gains to the player.
        click(home, R.id.eqSwitch);
        assertTrue(saved().eqEnable);
        assertArrayEquals(gains(EqSetting.getInstance(null).get(0)), (double[]) field(player, "eq"), 0);
        ((SeekBar) home.findViewById(R.id.eq60)).setProgress(18);
        assertEquals(8.0, ((double[]) field(player, "eq"))[0], 0);
        assertEquals(8.0, app.appDatabase.eqSettingDao().load(0).eq60, 0);
        ((SeekBar) home.findViewById(R.id.bassRange)).setProgress(7);
        assertEquals(2, saved().bassRange);
        ((SeekBar) home.findViewById(R.id.boostLeftRight)).setProgress(15);
        assertEquals(1f, shadowPlayer.getLeftVolume(), 0);
        assertEquals(1 / 3f, shadowPlayer.getRightVolume(), 1e-6);
        ((Spinner) home.findViewById(R.id.preset)).setSelection(3);
        idle(100);
        assertEquals(3, saved().eqPreset);
        // Choosing preset 3 moves the first band's bar to 10.
        assertEquals(10, ((SeekBar) home.findViewById(R.id.eq60)).getProgress());
    }

    @Test
    public void equalizerSlidersMapToServiceValues() {
        Setting setting = Setting.getInstance(null);
        setting.setBassRange(2);
        setting.setBassGain(3);
        setting.setTrebleRange(-1);
        setting.setTrebleGain(-4);
        List<String> calls = new ArrayList<>();
        // Every call from the equalizer screen goes to this proxy, which records its name and
        // arguments in order and returns null.
        MusicUtils.INSTANCE.setSService((IMediaPlaybackService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{IMediaPlaybackService.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
        click(home, R.id.fragment_home_ivEq);
        idle(100);
        // Turning the switch on sends the stored settings: bass range 2 as 160 Hz and treble range
        // -1 as 19600 Hz, with their gains.
        click(home, R.id.eqSwitch);
        ((SeekBar) home.findViewById(R.id.bassRange)).setProgress(0);
        ((SeekBar) home.findViewById(R.id.trebleRange)).setProgress(10);
        ((SeekBar) home.findViewById(R.id.eq1k)).setProgress(0);
        // From the expected list: 15 and 5 cut opposite sides to a third, 20 mutes one side and 10
        // sets both back to 1.
        for (int balance : new int[]{15, 5, 20, 10}) ((SeekBar) home.findViewById(R.id.boostLeftRight)).setProgress(balance);
        // Turning the switch off sends flat EQ, then zero bass and zero treble.
        click(home, R.id.eqSwitch);
        ((SeekBar) home.findViewById(R.id.boostLeftRight)).setProgress(0);
        // No call follows the balance move made after the switch went off. The range moves send 20
        // Hz and 22000 Hz, and the 1k band at 0 sends -10.
        assertEquals(Arrays.asList("updateEQ[3.0, 0.0, 0.0, 0.0, 0.0, 0.0, 3.0]", "updateTreble[19600.0, -4.0]", "updateBass[160.0, 3.0]",
                "updateBass[20.0, 3.0]", "updateTreble[22000.0, -4.0]", "updateEQ[3.0, 0.0, 0.0, -10.0, 0.0, 0.0, 3.0]",
                "updateLeftRight[0.3333333333333333, 1.0]", "updateLeftRight[1.0, 0.3333333333333333]", "updateLeftRight[0.0, 1.0]",
                "updateLeftRight[1.0, 1.0]", "updateEQ[0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0]", "updateBass[0.0, 0.0]", "updateTreble[0.0, 0.0]"), calls);
    }

    @Test
    public void lockScreenControlsAndUnlocksAndItsPromptAsks() throws Exception {
        PlayerActivity screen = openPlayer();
        click(screen, R.id.player_iv_flock);
        FakeLockScreen lock = start(FakeLockScreen.class, shadowOf(screen).getNextStartedActivity());
        idle(20);
        // The clock shows two digits, a colon and two digits.
        assertTrue(text(lock, R.id.fake_screen_tvTime).matches("\\d\\d:\\d\\d"));
        assertTrue(text(lock, R.id.fake_screen_tvDate).endsWith(" - " + java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH)));
        // The lock screen opens dimmed, with brightness 0.
        assertEquals(0f, brightness(lock), 0);
        click(lock, R.id.btnPlayPause);
        idle(20);
        assertTrue(service.isPlaying());
        assertEquals(first.getDisplayName(), text(lock, R.id.tvTitle));
        View disc = lock.findViewById(R.id.ivThumbnail);
        assertNotNull(disc.getAnimation());
        click(lock, R.id.btnNext);
        idle(20);
        assertEquals(DataHolderNew.listMusicById.get(service.getAudioId()).getDisplayName(), text(lock, R.id.tvTitle));
        click(lock, R.id.btnPlayPause);
        idle(20);
        assertFalse(service.isPlaying());
        assertNull(disc.getAnimation());
        SeekBar bar = lock.findViewById(R.id.progressBar);
        bar.setProgress(250);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(20);
        assertEquals(service.duration() / 4, service.position());
        // Two taps: shuffle on, then off, with the matching toast, stored setting and service mode
        // each time.
        for (int mode : new int[]{1, 0}) {
            click(lock, R.id.fake_lockscreen_controller_btnShuffle);
            assertEquals(app.getString(mode == 1 ? R.string.shuffle_on_notif : R.string.shuffle_off_notif), ShadowToast.getTextOfLatestToast());
            assertEquals(mode, saved().shuffleMode);
            assertEquals(mode, serviceMode("shuffleMode"));
        }
        assertRepeatCycles(lock.findViewById(R.id.btnRepeat));
        // a touch lights the screen, which dims again 4 s after the finger lifts; a third of the screen up unlocks
        View all = lock.findViewById(R.id.fake_screen_rlAll);
        touch(all, MotionEvent.ACTION_DOWN, 400);
        // -1 is the window's "no override" brightness, so the screen goes back to the system
        // level.
        assertEquals(-1f, brightness(lock), 0);
        // Lifting at 300 after pressing at 400 is a rise of 100 pixels, too little to unlock.
        touch(all, MotionEvent.ACTION_UP, 300);
        assertFalse(lock.isFinishing());
        // 4000 ms after the finger lifts, the screen dims to 0 again.
        idle(4000);
        assertEquals(0f, brightness(lock), 0);
        touch(all, MotionEvent.ACTION_DOWN, 400);
        // The rise is a third of the screen height plus one pixel; for a height of 800 the finger
        // lifts at 133, a rise of 267 against a threshold of 266.
        touch(all, MotionEvent.ACTION_UP, 399 - app.heightPixels / 3);
        assertTrue(lock.isFinishing());

        // With the extra set, the lock screen first shows the off-screen prompt, undimmed.
        Intent prompt = new Intent(app, FakeLockScreen.class).putExtra("offScreenDialog", true);
        lock = start(FakeLockScreen.class, prompt);
        View dialog = lock.findViewById(R.id.offScreenDialog);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertNotEquals(0f, brightness(lock), 0);
        // OK hides the prompt and dims the screen.
        click(lock, R.id.view_off_screen_dialog_tvOk);
        assertEquals(View.GONE, dialog.getVisibility());
        assertEquals(0f, brightness(lock), 0);
        lock = start(FakeLockScreen.class, prompt);
        // Close finishes the lock screen instead.
        click(lock, R.id.view_off_screen_dialog_tvClose);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void driveModeFromTheMenu() throws Exception {
        playFirstSong();
        // Opens the drawer so the drive mode item can be clicked.
        home.openDrawerLayoutMenu();
        click(home, R.id.view_slide_menu_drive_mode);
        DriveModeActivity drive = start(DriveModeActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals(first.getDisplayName(), text(drive, R.id.activity_drive_mode_tvTitle));
        assertEquals(first.getArtist(), text(drive, R.id.activity_drive_mode_tvArtist));
        View play = drive.findViewById(R.id.activity_drive_mode_ivPlay);
        assertEquals(R.drawable.drive_mode_ic_play, icon(play));
        play.performClick();
        idle(20);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.drive_mode_ic_pause, icon(play));
        play.performClick();
        // 1000 ms lets the progress ring pick up the paused position.
        idle(1000);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.drive_mode_ic_play, icon(play));
        // The play view's ratio is the position as a share of the duration.
        assertEquals(service.position() / (float) service.duration(), (float) field(play, "ratio"), 1e-6);
        View favourite = drive.findViewById(R.id.activity_drive_mode_ivFavorite);
        favourite.performClick();
        assertEquals(String.valueOf(first.getId()), app.appDatabase.playlistDao().getListFavorite());
        assertEquals(R.drawable.drive_mode_favorite_selected, icon(favourite));
        favourite.performClick();
        assertEquals("", app.appDatabase.playlistDao().getListFavorite());
        assertEquals(R.drawable.drive_mode_favorite_unselect, icon(favourite));
        // Icons are indexed by repeat mode: 0 none, 1 one, 2 all.
        assertRepeatCycles(drive.findViewById(R.id.activity_drive_mode_ivRepeat), R.drawable.drive_mode_repeate_none,
                R.drawable.drive_mode_repeate_one, R.drawable.drive_mode_repeate_all);
        click(drive, R.id.activity_drive_mode_ivNext);
        idle(20);
        assertNotEquals(first.getId(), service.getAudioId());
        assertEquals(DataHolderNew.listMusicById.get(service.getAudioId()).getDisplayName(), text(drive, R.id.activity_drive_mode_tvTitle));
        click(drive, R.id.activity_drive_mode_ivPrev);
        // No idle: going to the previous song shows in the service as soon as the click returns.
        assertEquals(first.getId(), service.getAudioId());
        click(drive, R.id.activity_drive_mode_actionbar_ivPlaying);
        assertEquals(PlayingListActicity.class.getName(), shadowOf(drive).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void localQueueJumpsMovesDeletesAndSaves() throws Exception {
        PlayerActivity screen = openPlayer();
        click(screen, R.id.rotate_album_iv_queue);
        PlayingListActicity queue = start(PlayingListActicity.class, shadowOf(screen).getNextStartedActivity());
        click(queue, R.id.activity_playing_list_controller_ivPlay);
        assertTrue(service.isPlaying());
        click(queue, R.id.activity_playing_list_controller_ivPlay);
        assertFalse(service.isPlaying());
        long[] ids = service.getQueue();
        assertEquals(5, ids.length);
        RecyclerView rows = queue.findViewById(R.id.activity_playing_list_rcView);
        // The state icon marks the row the service is playing.
        assertEquals(View.VISIBLE, row(rows, service.getQueuePosition()).findViewById(R.id.item_playing_list_ivState).getVisibility());
        row(rows, 2).performClick();
        assertEquals(ids[2], service.getAudioId());
        assertEquals(View.VISIBLE, row(rows, 2).findViewById(R.id.item_playing_list_ivState).getVisibility());
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.item_playing_list_ivState).getVisibility());
        // dragging the first row past the playing one keeps the playing song
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field(field(queue, "itemTouchHelper"), "mCallback");
        // The callback is called directly to move row 0 to position 4.
        drag.onMove(rows, rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(4));
        // Row 0 goes to the end and the others move up one place, so the playing song at index 2
        // is now at index 1.
        assertArrayEquals(new long[]{ids[1], ids[2], ids[3], ids[4], ids[0]}, service.getQueue());
        assertEquals(1, service.getQueuePosition());
        assertEquals(ids[2], service.getAudioId());
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.item_playing_list_ivState).getVisibility());
        // check rows on both sides of the playing one and delete them
        row(rows, 0).findViewById(R.id.item_playing_list_cbCheck).performClick();
        // Rows 0 and 3 of the reordered queue hold ids[1] and ids[4].
        row(rows, 3).findViewById(R.id.item_playing_list_cbCheck).performClick();
        assertEquals(app.getString(R.string.playing_list_unchecked), text(queue, R.id.activity_playing_list_actionbar_tvTitle));
        click(queue, R.id.activity_playing_list_actionbar_tvDelete);
        // Deleting them from [1, 2, 3, 4, 0] leaves [2, 3, 0], with the playing song now first.
        assertArrayEquals(new long[]{ids[2], ids[3], ids[0]}, service.getQueue());
        assertEquals(0, service.getQueuePosition());
        assertEquals(ids[2], service.getAudioId());
        assertEquals("Playing list (3)", text(queue, R.id.activity_playing_list_actionbar_tvTitle));
        // the left icon checks all, the title unchecks all
        row(rows, 1).findViewById(R.id.item_playing_list_cbCheck).performClick();
        // With one row checked, the left icon checks the rest.
        click(queue, R.id.activity_playing_list_actionbar_ivMenuLeft);
        for (int i = 0; i < 3; i++) assertTrue(((android.widget.CheckBox) row(rows, i).findViewById(R.id.item_playing_list_cbCheck)).isChecked());
        click(queue, R.id.activity_playing_list_actionbar_tvTitle);
        for (int i = 0; i < 3; i++) assertFalse(((android.widget.CheckBox) row(rows, i).findViewById(R.id.item_playing_list_cbCheck)).isChecked());
        // With nothing checked, the delete action is hidden.
        assertEquals(View.GONE, queue.findViewById(R.id.activity_playing_list_actionbar_tvDelete).getVisibility());

        click(queue, R.id.activity_playing_list_controller_ivNext);
        assertEquals(ids[3], service.getAudioId());
        click(queue, R.id.activity_playing_list_controller_ivPrev);
        assertEquals(ids[2], service.getAudioId());
        click(queue, R.id.activity_playing_list_controller_ivShuffle);
        assertEquals(1, serviceMode("shuffleMode"));
        assertRepeatCycles(queue.findViewById(R.id.activity_playing_list_controller_ivRepeat));
        // Saves the current queue as a new playlist named in the dialog.
        click(queue, R.id.activity_playing_list_actionbar_tvPlaylist);
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) name.findViewById(R.id.view_dialog_add_et)).setText("Road");
        name.findViewById(R.id.view_dialog_add_pop_tvDone).performClick();
        List<Playlist> playlists = app.appDatabase.playlistDao().loadAll();
        assertEquals("Road", playlists.get(playlists.size() - 1).name);
        // The playlist stores the queue's ids in order, joined by "¥¥".
        assertEquals(ids[2] + "¥¥" + ids[3] + "¥¥" + ids[0], playlists.get(playlists.size() - 1).listId);

        // deleting every row keeps the playing song
        row(rows, 0).findViewById(R.id.item_playing_list_cbCheck).performClick();
        // Checks every row, including the playing one.
        click(queue, R.id.activity_playing_list_actionbar_ivMenuLeft);
        click(queue, R.id.activity_playing_list_actionbar_tvDelete);
        assertArrayEquals(new long[]{ids[2]}, service.getQueue());

        // a song deleted since it was queued leaves the queue as the list opens, so rows and positions line up
        service.enqueueNoAction(new long[]{-5, ids[2], ids[3], ids[0]}, 1);
        queue = start(PlayingListActicity.class, new Intent(app, PlayingListActicity.class));
        rows = queue.findViewById(R.id.activity_playing_list_rcView);
        assertArrayEquals(new long[]{ids[2], ids[3], ids[0]}, service.getQueue());
        // Row 1 is ids[3], now that the unknown id is gone.
        row(rows, 1).performClick();
        assertEquals(ids[3], service.getAudioId());
        // deleting the playing row marks and loads the first row left
        row(rows, 1).findViewById(R.id.item_playing_list_cbCheck).performClick();
        click(queue, R.id.activity_playing_list_actionbar_tvDelete);
        // With ids[3] deleted from [2, 3, 0], the service loads ids[2], the first row left.
        assertEquals(ids[2], service.getAudioId());
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.item_playing_list_ivState).getVisibility());

        // with no service bound yet, the modes are still saved
        MusicUtils.INSTANCE.setSService(null);
        queue = start(PlayingListActicity.class, new Intent(app, PlayingListActicity.class));
        MusicUtils.INSTANCE.setSService(service);
        int shuffle = saved().shuffleMode, repeat = saved().repeatMode;
        click(queue, R.id.activity_playing_list_controller_ivShuffle);
        assertEquals(1 - shuffle, saved().shuffleMode);
        click(queue, R.id.activity_playing_list_controller_ivRepeat);
        // Repeat steps through three values, so 2 wraps to 0.
        assertEquals((repeat + 1) % 3, saved().repeatMode);
    }

    /** Taps the first song of the home list, which plays the library from it, and pauses it on the now-playing bar. */
    private void playFirstSong() throws Exception {
        row(home.findViewById(R.id.fragment_home_rcView), 1).performClick();
        // Read after the tap, so this is whatever song the service loaded.
        first = DataHolderNew.listMusicById.get(service.getAudioId());
        click(home, R.id.fragment_home_ivPlayPause);
        assertFalse(service.isPlaying());
    }

    /**
     * Plays and pauses the first song, then opens the player from the now-playing bar.
     */
    private PlayerActivity openPlayer() throws Exception {
        playFirstSong();
        click(home, R.id.fragment_home_nowPlaying);
        return start(PlayerActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /**
     * Taps the video row, confirms the dialog and returns the intent the screen started, or null
     * if it started none.
     */
    private Intent openOnYoutube(PlayerActivity screen) {
        click(screen, R.id.player_rl_youtube);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(20);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Three taps step the stored and the service's repeat mode round; with icons, the button shows each mode's. */
    private void assertRepeatCycles(View button, int... icons) throws Exception {
        for (int i = 0; i < 3; i++) {
            // The expected mode is worked out from the stored value before each tap, so the cycle
            // can start from any mode.
            int next = (saved().repeatMode + 1) % 3;
            button.performClick();
            assertEquals(next, saved().repeatMode);
            assertEquals(next, serviceMode("repeatMode"));
            if (icons.length > 0)
                assertEquals(icons[next], icon(button));
        }
    }

    /**
     * Reads the setting row from the database on each call, so it reflects the latest write.
     */
    private Setting saved() {
        return app.appDatabase.settingDao().load();
    }

    private int serviceMode(String name) throws Exception {
        // Follows the stub's this$0 field to its enclosing object and reads the named int mode
        // there.
        return (int) field(field(service, "this$0"), name);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume; the idle after it runs work the screen posted while
        // starting.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle(50);
        return screen.get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(View view) {
        // Returns the resource id the view's drawable was made from.
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static float brightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private static double[] gains(EqSetting p) {
        // Band order matches the player's eq array: 60 Hz up to 16 kHz.
        return new double[]{p.eq60, p.eq150, p.eq400, p.eq1k, p.eq3k, p.eq8k, p.eq16k};
    }

    /** Runs the main looper for ms in 10 ms frames. */
    private static void idle(long ms) {
        // The loop rounds up to whole 10 ms frames: idle(25) runs three frames, 30 ms.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Touches at x = 100 with no meta state, using the same time for down and event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    private static View row(RecyclerView list, int position) {
        list.requestLayout();
        // A fixed 480 by 2000 layout makes view holders for the rows; a position with no holder
        // would make this throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            // Returns the first direct child of the type, or null if none matches.
            if (type.isInstance(group.getChildAt(i))) return group.getChildAt(i);
        }
        return null;
    }

    private static Object field(Object object, String name) throws Exception {
        // Looks only at fields declared on the runtime class itself; a field from a superclass
        // throws NoSuchFieldException.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
