/*
 * Drives the video list, the full-screen and floating players and the video-to-MP3 converter under
 * Robolectric. The screen is 360x640 dp at xhdpi, so sizes come out in known pixels. Helpers open
 * a screen through the home's side menu, tap the second video, check a VideoView's file, offset
 * and playing state, and run a conversion through its name dialog. Audio for a conversion is
 * supplied by registering tracks with ShadowMediaExtractor for a file path. Converted files land
 * in the AudioConverted directory of the public Music folder, which the converter tests list and
 * read back.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.stubs.AppHost;
import com.ixvodex.media.stubs.MediaStoreProvider;
import com.ixvodex.media.view.VideoViewExt;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * At xhdpi one dp is two pixels, so the 360 dp width is 720 px and a 16:9 player is 720 x 405.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoTest {
    /**
     * Where each conversion writes its .mp3; the tests list and read files from it.
     */
    private final File converted = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioConverted");
    /**
     * Set by openFromMenu and used again to open Audio Converted from the same home's menu.
     */
    private MainActivityNew home;

    /** Starts the home and opens a side-menu row's screen, as the user does. */
    private <T extends Activity> T openFromMenu(int row, Class<T> cls) throws Exception {
        home = AppHost.startHome();
        home.findViewById(row).performClick();
        // The screen is built from the intent the home started, so any extras the menu set reach
        // it.
        return Robolectric.buildActivity(cls, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Opens Video, waits for the list and taps its second row (Mountain Trip). */
    private VideoActivity playSecondVideo() throws Exception {
        VideoActivity activity = openFromMenu(R.id.view_slide_menu_video, VideoActivity.class);
        View pb = activity.findViewById(R.id.activity_video_pb);
        // The progress bar disappears once the list has loaded; child 1 is then the second row.
        AppHost.idleUntil(() -> pb.getVisibility() == View.GONE, 3000);
        RecyclerView rcView = activity.findViewById(R.id.activity_video_rcView);
        rcView.getChildAt(1).performClick();
        return activity;
    }

    /**
     * Finds the VideoView inside a VideoViewExt or inside any view that holds one, such as a
     * floating window.
     */
    private static VideoView video(View parent) {
        return parent.findViewById(R.id.view_video_view_ext_vv);
    }

    private static void assertPlays(String name, int ms, VideoView video) {
        // The path must end in "/<name>.mp4", the position must equal ms exactly, and playback
        // must be running.
        assertTrue(shadowOf(video).getVideoPath().endsWith("/" + name + ".mp4"));
        assertEquals(ms, video.getCurrentPosition());
        assertTrue(video.isPlaying());
    }

    /**
     * Registers one track of this MIME type, with the given sample bytes, for the path, so a
     * MediaExtractor opened on that path finds audio.
     */
    private static void addTrack(String path, String mime, byte[] samples) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
    }

    /** Presses ✓, checks the proposed name, presses OK and waits for the conversion to end. */
    private void convert(VideoConverter converter, String name) {
        converter.findViewById(R.id.activity_video_converter_actionbar_ivCheck).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom view holds the name field as its first child.
        assertEquals(name, ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the conversion starts.
        shadowOf(Looper.getMainLooper()).idle();
        View pb = converter.findViewById(R.id.activity_video_converter_pb);
        // Waits up to 5 s for the progress bar to go; the assert fails if the conversion never
        // ends.
        assertTrue(AppHost.idleUntil(() -> pb.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void videoListsTheDeviceVideosAndPlaysTheTappedOneAt16by9() throws Exception {
        VideoActivity activity = playSecondVideo();

        RecyclerView rcView = activity.findViewById(R.id.activity_video_rcView);
        // Two device videos are listed, so the no-data text stays hidden.
        assertEquals(2, rcView.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_video_tvNoData).getVisibility());
        VideoViewExt vvExt = activity.findViewById(R.id.activity_video_vvExt);
        // 720 px width × 9 / 16 = 405 px height.
        assertEquals(720, vvExt.getLayoutParams().width);
        assertEquals(405, vvExt.getLayoutParams().height);
        assertPlays("Mountain Trip", 0, video(vvExt));
    }

    @Test
    public void noVideoShowsTheNoDataText() {
        // With MediaStoreProvider registered and no rows added, the load finds no videos; the
        // no-data text appears within 3 s and the progress bar is gone.
        MediaStoreProvider.register();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        View tvNoData = activity.findViewById(R.id.activity_video_tvNoData);

        assertTrue(AppHost.idleUntil(() -> tvNoData.getVisibility() == View.VISIBLE, 3000));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_video_pb).getVisibility());
    }

    @Test
    public void fullScreenAndBackContinueAtTheSameVideoAndOffset() throws Exception {
        VideoActivity activity = playSecondVideo();
        VideoViewExt vvExt = activity.findViewById(R.id.activity_video_vvExt);
        // The offset the full-screen player must continue from.
        video(vvExt).seekTo(2500);

        // Tapping the player shows its controls, so the full-screen button can be clicked.
        vvExt.performClick();
        vvExt.findViewById(R.id.view_video_view_ext_ivFullScreen).performClick();
        Intent full = shadowOf(activity).getNextStartedActivityForResult().intent;
        // closed before playing starts, 400 ms after it shows, it plays nothing
        Robolectric.buildActivity(VideoFullScreen.class, full).setup().pause().stop().destroy();
        // Only passes 500 ms of looper time, since the condition never holds.
        AppHost.idleUntil(() -> false, 500);
        VideoFullScreen fullScreen = Robolectric.buildActivity(VideoFullScreen.class, full).setup().get();
        VideoView fullVideo = video(fullScreen.findViewById(R.id.activity_video_full_screen_vvExt));
        // Waits for the second full-screen instance to start playing, then checks it took the file
        // and 2500 ms from the intent.
        AppHost.idleUntil(() -> fullVideo.isPlaying(), 1000);
        assertPlays("Mountain Trip", 2500, fullVideo);

        // Back returns the new offset, 3000 ms, as the result; handing that result to the list
        // screen resumes the same file there.
        fullVideo.seekTo(3000);
        fullScreen.onBackPressed();
        assertTrue(fullScreen.isFinishing());
        shadowOf(activity).receiveResult(full, shadowOf(fullScreen).getResultCode(), shadowOf(fullScreen).getResultIntent());
        assertPlays("Mountain Trip", 3000, video(vvExt));
    }

    @Test
    public void popOutAsksForPermissionOrContinuesInTheFloatingPlayer() throws Exception {
        VideoActivity activity = playSecondVideo();
        VideoViewExt vvExt = activity.findViewById(R.id.activity_video_vvExt);
        video(vvExt).seekTo(2000);
        View collapse = vvExt.findViewById(R.id.view_video_view_ext_ivCollapse);

        // Without overlay permission, collapse sends the user to RequestDrawPermission and keeps
        // the screen open.
        ShadowSettings.setCanDrawOverlays(false);
        collapse.performClick();
        assertEquals(RequestDrawPermission.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());

        ShadowSettings.setCanDrawOverlays(true);
        // Clears the services recorded so far, so the next started service is the one collapse
        // starts.
        shadowOf(activity).clearStartedServices();
        collapse.performClick();
        // With permission, collapse finishes the screen and starts OverlayService.
        assertTrue(activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(OverlayService.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records a started service, so the service is created here and given
        // start id 1 with the same intent.
        Robolectric.buildService(OverlayService.class, intent).create().startCommand(0, 1);
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getApplication().getSystemService(Context.WINDOW_SERVICE));
        List<View> windows = windowManager.getViews();
        // The floating player is the last view added to the window manager.
        View window = windows.get(windows.size() - 1);
        assertPlays("Mountain Trip", 2000, video(window));
    }

    @Test
    public void mp3ConverterFindsAVideoAndSavesItsAudioAsASong() throws Exception {
        SelectVideoConvert first = openFromMenu(R.id.view_slide_menu_video_converter, SelectVideoConvert.class);
        // The first visit waits for both videos to load.
        AppHost.idleUntil(() -> ((RecyclerView) first.findViewById(R.id.activity_video_rcView)).getAdapter().getItemCount() == 2, 3000);
        // a second visit, searched before its load ends, lists each video once
        SelectVideoConvert select = Robolectric.buildActivity(SelectVideoConvert.class).setup().get();
        RecyclerView rcView = select.findViewById(R.id.activity_video_rcView);
        // Opening search while the list is still loading must not add the loaded videos twice, so
        // the count stays 2.
        select.findViewById(R.id.activity_select_video_converter_actionbar_ivSearch).performClick();
        View pb = select.findViewById(R.id.activity_video_pb);
        AppHost.idleUntil(() -> pb.getVisibility() == View.GONE, 3000);
        assertEquals(2, rcView.getAdapter().getItemCount());

        // Case and accents are ignored.
        ((EditText) select.findViewById(R.id.activity_select_video_converter_actionbar_etSearch)).setText("TRÍP");
        // Only Mountain Trip matches, so one row remains.
        assertTrue(AppHost.idleUntil(() -> rcView.getAdapter().getItemCount() == 1, 3000));
        rcView.getChildAt(0).performClick();

        Intent intent = shadowOf(select).getNextStartedActivity();
        // The converter screen receives the tapped video as a serialized VideoItem.
        VideoItem item = (VideoItem) intent.getSerializableExtra("videoItem");
        byte[] audio = {1, 2, 3, 4, 5};
        // Five sample bytes make up the audio track of the video's file.
        addTrack(item.getData(), "audio/mp4a-latm", audio);
        VideoConverter converter = Robolectric.buildActivity(VideoConverter.class, intent).setup().get();
        // The proposed name is the video's title.
        convert(converter, "Mountain Trip");

        File mp3 = new File(converted, "Mountain Trip.mp3");
        // The .mp3 holds exactly the track's sample bytes, so the samples are written as they are.
        assertArrayEquals(audio, Files.readAllBytes(mp3.toPath()));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Successful Conversion", ((TextView) done.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The new file is inserted into the MediaStore, and its row id is the id of the first song
        // the app lists for the converted folder.
        try (Cursor cursor = select.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?", new String[]{mp3.getPath()}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(cursor.getLong(0), DataHolderNew.listMusicByFolder.get(converted.getPath()).get(0).getId());
        }

        // Audio Converted, opened from the same home's menu, lists the one file.
        home.findViewById(R.id.view_slide_menu_audio_converted).performClick();
        AudioConverted converted = Robolectric.buildActivity(AudioConverted.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(1, ((RecyclerView) converted.findViewById(R.id.activity_audio_converted_rcView)).getAdapter().getItemCount());
    }

    @Test
    public void takenNameGetsMillisAndAVideoWithoutAudioFails() throws Exception {
        MediaStoreProvider.register();
        // The file name holds a second dot; the proposed name below is "clip", so everything from
        // the first dot on is dropped.
        String path = "/sdcard/Movies/clip.v2.mp4";
        Intent intent = new Intent().putExtra("videoItem", new VideoItem(1, path, "", "", "clip.v2.mp4", 5000, 100));
        VideoConverter converter = Robolectric.buildActivity(VideoConverter.class, intent).setup().get();
        View vvConverter = converter.findViewById(R.id.activity_video_converter_vvConverter);
        // Again 720 × 9 / 16 = 405 px for the preview.
        assertEquals(405, vvConverter.getLayoutParams().height);

        // With no track registered for the path, the conversion fails with a toast and writes no
        // file.
        convert(converter, "clip");
        assertEquals("Conversion Failed", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(converted, "clip.mp3").exists());

        addTrack(path, "audio/mp4a-latm", new byte[]{7, 7});
        // The first run with audio writes clip.mp3; the second finds that name taken and writes
        // clip_ followed by digits.
        convert(converter, "clip");
        convert(converter, "clip");
        String[] names = converted.list();
        // Sorting puts clip.mp3 first because '.' sorts before '_'.
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertEquals("clip.mp3", names[0]);
        assertTrue(names[1].matches("clip_\\d+\\.mp3"));
    }
}
