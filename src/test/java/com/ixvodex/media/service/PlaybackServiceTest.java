/*
 * Tests the music playback service through the binder that MusicUtils obtains, as the app does. It
 * covers queue moves under repeat and shuffle, track ends, loading without playing, broadcasts and
 * the notification, seek, equalizer and balance, headset unplug, the sleep timer, sample reads,
 * lyrics and time strings. setUp creates four empty mp3 files and registers them both in
 * DataHolderNew and with ShadowMediaPlayer, each lasting 600000 ms. It keeps the latest
 * MediaPlayer that is created and records each local playback broadcast in sent. Time moves only
 * when the main looper is idled, so tests drive track ends, seeks and timers with idleFor.
 */
package com.ixvodex.media.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvodex.media.FFmpegMediaPlayer;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Setting;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    /**
     * Queue positions 0 to 3 map to ids 11 to 14, and each id names its file, for example 11.mp3.
     */
    private static final long[] IDS = {11, 12, 13, 14};
    /**
     * Each track lasts 600000 ms, ten minutes.
     */
    private static final int LENGTH = 600_000;
    /**
     * The action strings come from the service's companion, so they match what it broadcasts.
     */
    private static final String PLAY = MediaPlaybackService.Companion.getPLAY_ACTION();
    private static final String PAUSE = MediaPlaybackService.Companion.getPAUSE_ACTION();
    private static final String NEXT = MediaPlaybackService.Companion.getNEXT_ACTION();
    private static final String PREVIOUS = MediaPlaybackService.Companion.getPREVIOUS_ACTION();
    private static final String NEW_PLAY = MediaPlaybackService.Companion.getNEW_PLAY_ACTION();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private App app;
    private ServiceController<MediaPlaybackService> controller;
    private IMediaPlaybackService service;
    private MediaPlayer mediaPlayer;
    private ShadowMediaPlayer player;
    /**
     * Actions are kept in arrival order; tests clear the list to look at one step at a time.
     */
    private final List<String> sent = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sent.add(intent.getAction());
        }
    };

    @Before
    public void bindAsTheAppDoes() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // The map is static and outlives a test, so it is cleared before reseeding.
        DataHolderNew.listMusicById.clear();
        for (long id : IDS) {
            File file = folder.newFile(id + ".mp3");
            AudioData data = new AudioData();
            data.setId(id);
            data.setData(file.getPath());
            data.setDisplayName("Song " + id);
            DataHolderNew.listMusicById.put(id, data);
            // MediaInfo takes the duration and a preparation delay of 0, so the shadow player
            // becomes prepared at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        }
        // Keeps the latest MediaPlayer created and its shadow; the filter test reads the player's
        // private equalizer field.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            mediaPlayer = created;
            player = shadow;
        });
        controller = Robolectric.buildService(MediaPlaybackService.class).create();
        // The binder from onBind of the created service is registered, so MusicUtils' bindService
        // connects to this instance.
        shadowOf((Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), controller.get().onBind(null));
        MusicUtils.INSTANCE.bindToService(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // Runs the connection callback before the service proxy is read from MusicUtils.
        idle();
        service = MusicUtils.INSTANCE.getSService();
        for (String action : new String[]{PLAY, PAUSE, NEXT, PREVIOUS, NEW_PLAY}) {
            LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(action));
        }
    }

    @After
    public void destroy() {
        // LocalBroadcastManager is a singleton, so the receiver is removed before the next test
        // registers a new one.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        controller.destroy();
    }

    @Test
    public void nextAndPrevAtBothEndsFollowTheRepeatMode() throws Exception {
        // Opening at the last position: without repeat, next stays at 3, and prev at position 0
        // stays at 0.
        service.open(IDS, 3);
        service.next();
        assertEquals(3, service.getQueuePosition());
        service.setQueuePosition(0);
        service.prev();
        assertEquals(0, service.getQueuePosition());
        // repeat current and repeat all: the user's next and prev wrap around
        for (int mode : new int[]{1, 2}) {
            service.setRepeatMode(mode);
            service.prev();
            assertEquals(3, service.getQueuePosition());
            service.next();
            assertEquals(0, service.getQueuePosition());
        }
        // After the loop the position is 0 and repeat-all is still set, so next plays 12 and prev
        // returns to 11.
        service.next();
        assertEquals(IDS[1], service.getAudioId());
        service.prev();
        assertEquals(IDS[0], service.getAudioId());
    }

    @Test
    public void aTrackEndMovesOnByTheSameRules() throws Exception {
        service.open(IDS, 2);
        // Repeat mode 1 replays position 2. Mode 0 moves on to 3, and at the end of the last track
        // it stops there, sending only PAUSE. Mode 2 wraps to 0 and keeps playing.
        service.setRepeatMode(1);
        finishTrack();
        assertEquals(2, service.getQueuePosition());
        assertTrue(service.isPlaying());
        service.setRepeatMode(0);
        finishTrack();
        assertEquals(3, service.getQueuePosition());
        assertTrue(service.isPlaying());
        sent.clear();
        finishTrack();
        assertEquals(3, service.getQueuePosition());
        assertFalse(service.isPlaying());
        assertEquals(Arrays.asList(PAUSE), sent);
        service.setRepeatMode(2);
        service.play();
        finishTrack();
        assertEquals(0, service.getQueuePosition());
        assertTrue(service.isPlaying());
    }

    @Test
    public void shuffleVisitsEverySongOnceThenEndsOrStartsANewRound() throws Exception {
        service.setShuffleMode(1);
        service.open(IDS, 0);
        List<Integer> order = new ArrayList<>(Arrays.asList(0));
        for (int i = 1; i < IDS.length; i++) {
            service.next();
            order.add(service.getQueuePosition());
        }
        // Four distinct positions in four steps means each song was visited once.
        assertEquals(IDS.length, new HashSet<>(order).size());
        // With no repeat, next after the last shuffled song stays where it is, and prev steps back
        // through the shuffle order.
        service.next();
        assertEquals(order.get(3).intValue(), service.getQueuePosition());
        service.prev();
        assertEquals(order.get(2).intValue(), service.getQueuePosition());
        service.setRepeatMode(2);
        // With repeat-all, next starts a new round instead of staying put.
        service.next();
        assertNotEquals(order.get(2).intValue(), service.getQueuePosition());
    }

    @Test
    public void moveQueueItemKeepsTheCurrentSong() throws Exception {
        service.open(IDS, 1);
        // Moving 11 from 0 to 3 gives 12, 13, 14, 11, so current song 12 goes from 1 to 0. Moving
        // it to 2 gives 13, 14, 12, 11. Moving 11 from 3 to 0 gives 11, 13, 14, 12, so 12 ends at
        // 3.
        service.moveQueueItem(0, 3);
        assertArrayEquals(new long[]{12, 13, 14, 11}, service.getQueue());
        assertEquals(0, service.getQueuePosition());
        service.moveQueueItem(0, 2);
        assertEquals(2, service.getQueuePosition());
        service.moveQueueItem(3, 0);
        assertEquals(3, service.getQueuePosition());
        assertEquals(12, service.getAudioId());
    }

    @Test
    public void enqueueNoActionLoadsWithoutPlaying() throws Exception {
        // Before anything is loaded the id is -1, and duration and position are negative.
        assertEquals(-1, service.getAudioId());
        assertTrue(service.duration() < 0);
        assertTrue(service.position() < 0);
        // Loads id 13 paused, sends no broadcasts, and saves it both as the current-song setting
        // and as app.currentData.
        service.enqueueNoAction(IDS, 2);
        idle();
        assertFalse(service.isPlaying());
        assertTrue(sent.isEmpty());
        assertEquals(13, service.getAudioId());
        assertEquals(LENGTH, service.duration());
        assertEquals(0, service.position());
        assertEquals(13, setting().currentSong);
        assertSame(DataHolderNew.listMusicById.get(13L), app.currentData);
        // The assertion expects a position of -1 to load the first song.
        service.enqueueNoAction(IDS, -1);
        assertEquals(0, service.getQueuePosition());
    }

    @Test
    public void eachChangeIsBroadcastAndShownInTheNotification() throws Exception {
        service.open(IDS, 0);
        // Opening sends NEW_PLAY, then PLAY; the notification title is the song's display name.
        assertSent(NEW_PLAY, PLAY);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Song 11", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        service.pause();
        assertSent(PAUSE);
        service.play();
        assertSent(PLAY);
        service.pause();
        // a move plays the song it moves to
        service.next();
        // PAUSE comes from the pause call; next then plays the new song and sends NEW_PLAY, PLAY
        // and NEXT.
        assertSent(PAUSE, NEW_PLAY, PLAY, NEXT);
        service.prev();
        assertSent(NEW_PLAY, PLAY, PREVIOUS);
        assertEquals(11, setting().currentSong);
        // the notification's play/pause button
        Intent toggle = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        controller.withIntent(toggle).startCommand(0, 1);
        assertSent(PAUSE);
    }

    @Test
    public void seekMovesThePosition() throws Exception {
        service.open(IDS, 0);
        service.seek(30_000);
        idle();
        assertEquals(30_000, service.position());
        // After a seek to 30000 ms, five seconds of playback bring the position to 35000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(35_000, service.position());
    }

    @Test
    public void filterValuesReachThePlayer() throws Exception {
        service.open(IDS, 0);
        service.updateEQ(1, 2, 3, 4, 5, 6, 7);
        service.updateBass(100, 2);
        service.updateTreble(18000, 3);
        // Expects left volume 1 and right volume 0.25.
        service.updateLeftRight(0.25, 1);
        // ShadowAudioEffect lists no effects on SDK 35, so the player's own Equalizer is read
        Field field = FFmpegMediaPlayer.class.getDeclaredField("equalizer");
        field.setAccessible(true);
        Equalizer equalizer = (Equalizer) field.get(mediaPlayer);
        // five device bands take the gains at 60, 400, 1k, 8k and 16k Hz; bass and treble add at the ends
        short[] levels = new short[equalizer.getNumberOfBands()];
        for (short b = 0; b < levels.length; b++) levels[b] = equalizer.getBandLevel(b);
        assertArrayEquals(new short[]{300, 300, 400, 600, 1000}, levels);
        assertTrue(equalizer.getEnabled());
        assertEquals(1f, player.getLeftVolume(), 0);
        assertEquals(0.25f, player.getRightVolume(), 0);
        // With every gain, bass and treble at zero the equalizer is turned off.
        service.updateEQ(0, 0, 0, 0, 0, 0, 0);
        service.updateBass(0, 0);
        service.updateTreble(0, 0);
        assertFalse(equalizer.getEnabled());
    }

    @Test
    public void headsetUnplugPausesOnlyWhenSet() throws Exception {
        service.open(IDS, 0);
        // Unplug pauses only when the setting is true.
        setting().setPausePauseWhenHeadsetPlugOut(false);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertTrue(service.isPlaying());
        setting().setPausePauseWhenHeadsetPlugOut(true);
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(service.isPlaying());
    }

    @Test
    public void sleepTimerPausesWhenItRunsOutAndZeroCancelsIt() throws Exception {
        service.open(IDS, 0);
        // Setting 1 minute and then 0 cancels the timer, so playback survives two minutes. A new
        // 1-minute timer is still running at 59 s and has paused playback by 61 s.
        sleepTimer(1);
        sleepTimer(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(service.isPlaying());
        sleepTimer(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(service.isPlaying());
    }

    @Test
    public void afGivesSamplesOnlyWhilePlaying() throws Exception {
        float[] buf = new float[4096];
        // No samples are returned before anything plays, and none after a pause.
        assertEquals(0, FFmpegMediaPlayer.af(buf));
        service.open(IDS, 0);
        int n = FFmpegMediaPlayer.af(buf);
        assertTrue(n > 0 && n <= buf.length);
        // A 16-float buffer is filled completely, so the count is limited by the buffer's length.
        assertEquals(16, FFmpegMediaPlayer.af(new float[16]));
        service.pause();
        assertEquals(0, FFmpegMediaPlayer.af(buf));
    }

    @Test
    public void lyricIsTheLrcBesideTheTrack() throws Exception {
        // The lyric is read from the .lrc file named after the track in the same folder; 12.mp3
        // has no such file, so its lyric is empty.
        Files.write(new File(folder.getRoot(), "11.lrc").toPath(), "[00:01.00]la la".getBytes());
        service.open(IDS, 0);
        assertEquals("[00:01.00]la la", service.getLyric());
        service.next();
        assertEquals("", service.getLyric());
    }

    @Test
    public void timeStringsShowHoursWhenTheTotalReachesAnHour() {
        // 65 s gives 1:05. A total of 3600 adds hours, giving 0:01:05, and 3665 s gives 1:01:05.
        assertEquals("1:05", MusicUtils.INSTANCE.makeTimeString(app, 65));
        assertEquals("0:01:05", MusicUtils.INSTANCE.makeTimeString(app, 65, 3600));
        assertEquals("1:01:05", MusicUtils.INSTANCE.makeTimeString(app, 3665));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void finishTrack() throws Exception {
        // Idles for the rest of the track plus 1 ms, so completion fires; from position 0 that is
        // 600001 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH - service.position() + 1));
    }

    private void sleepTimer(int minutes) {
        // Sends the same sleep_timer intent, with its minutes extra, that the sleep-timer dialog
        // starts.
        controller.withIntent(new Intent(app, MediaPlaybackService.class).setAction("sleep_timer")
                .putExtra("minutes", minutes)).startCommand(0, 1);
    }

    private void assertSent(String... actions) {
        // Idles first so posted broadcasts have been delivered, then compares them in order and
        // clears the list.
        idle();
        assertEquals(Arrays.asList(actions), sent);
        sent.clear();
    }

    private Setting setting() {
        // Reads the Setting instance backed by the app database's settings DAO.
        return Setting.getInstance(app.appDatabase.settingDao());
    }
}
