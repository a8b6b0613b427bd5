/*
 * Runs AudioExtractor.genVideoUsingMuxer against Robolectric's ShadowMediaExtractor, which serves
 * tracks registered for the SRC path instead of reading a file. addTrack registers tracks in call
 * order, and the output goes into a temporary folder that JUnit removes after each test.
 */
package com.ixvodex.media.audioconverter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.media.MediaFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioExtractorTest {
    /**
     * The shadow looks tracks up by the data source built from this string, so the same string
     * must be passed to genVideoUsingMuxer.
     */
    private static final String SRC = "/sdcard/Movies/clip.mp4";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void addTrack(String mime, byte[] samples) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(SRC), format, samples);
    }

    @Test
    public void wholeFileCopiesOnlyTheAudioTrack() throws Exception {
        // The sample bytes count up and wrap every 256, so any gap, reordering or extra video
        // bytes would break the comparison.
        byte[] audio = new byte[3000];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        addTrack("video/avc", new byte[]{9, 9, 9, 9});
        addTrack("audio/mp4a-latm", audio);
        File dst = new File(folder.getRoot(), "clip.mp3");

        AudioExtractor.genVideoUsingMuxer(SRC, dst.getPath(), -1, -1, true, false);

        // The output holding exactly the audio samples shows the video track was skipped.
        assertArrayEquals(audio, Files.readAllBytes(dst.toPath()));
    }

    @Test
    public void videoWithoutAudioFailsWithoutOutput() {
        addTrack("video/avc", new byte[]{9, 9, 9, 9});
        final File dst = new File(folder.getRoot(), "clip.mp3");

        // With no audio track the call throws IOException and leaves no output file behind.
        assertThrows(IOException.class, () ->
                AudioExtractor.genVideoUsingMuxer(SRC, dst.getPath(), -1, -1, true, false));
        assertFalse(dst.exists());
    }
}
