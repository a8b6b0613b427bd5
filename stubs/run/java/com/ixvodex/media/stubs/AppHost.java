// Stand-in for the device the app runs on, for runs and tests only: Robolectric hosts the app; this grants the
// storage and overlay permissions, fills the MediaStore stand-in with a few generated songs and videos, hands the
// real MediaPlaybackService to bindService and gives the platform player the files' durations.
package com.ixvodex.media.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.service.MediaPlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class AppHost {
    /** Title, artist, album and length in seconds of the seeded songs. */
    public static final String[][] SONGS = {
            {"Blue River", "Anna Berg", "Northern Lights", "3"},
            {"Cold Morning", "Anna Berg", "Northern Lights", "4"},
            {"Dancing Leaves", "The Quiet Owls", "Autumn", "5"},
            {"Evening Train", "The Quiet Owls", "Autumn", "3"},
            {"Zebra Crossing", "Marco Lenz", "City Walks", "4"}};
    public static final String[] VIDEOS = {"Beach Day", "Mountain Trip"};

    public static void prepare(Application app) throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        MediaStoreProvider.register();
        for (String[] song : SONGS) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), song[2] + "/" + song[0] + ".wav");
            add(file, Long.parseLong(song[3]) * 1000);
            MediaStoreProvider.addAudio(app, file, song[0], song[1], song[2], Long.parseLong(song[3]) * 1000);
        }
        for (String video : VIDEOS) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), video + ".mp4");
            add(file, 5000);
            MediaStoreProvider.addVideo(app, file, video, 5000);
        }
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), service.onBind(new Intent()));
    }

    /** Prepares the device, then starts the home as a later launch does and waits until it shows the library. */
    public static MainActivityNew startHome() throws IOException {
        prepare(RuntimeEnvironment.getApplication());
        MainActivityNew home = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        idleUntil(() -> home.fragmentHome.getView() != null, 5000);
        return home;
    }

    private static void add(File file, long durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
    }

    /** Runs the main looper and its clock in 100 ms steps, letting worker threads run, until done holds or ms pass. */
    public static boolean idleUntil(BooleanSupplier done, long ms) {
        for (long t = 0; t < ms; t += 100) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return done.getAsBoolean();
    }
}
