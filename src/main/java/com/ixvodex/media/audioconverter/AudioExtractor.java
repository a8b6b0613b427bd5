/*
 * Remuxes a media file without decoding it. It picks the wanted audio or video tracks with
 * MediaExtractor and registers them with a MediaMuxer that writes MPEG-4. It then copies
 * compressed samples one at a time, in the order the extractor returns them, until the input ends
 * or a sample passes the end time. A SparseIntArray maps each extractor track index to the muxer's
 * own track index, because the two numberings differ.
 */
package com.ixvodex.media.audioconverter;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.SparseIntArray;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class AudioExtractor {
    /**
     * This is the starting size of the sample buffer. It is raised to the largest
     * KEY_MAX_INPUT_SIZE declared by any chosen track, so a sample of that declared size fits.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    /**
     * Copies the audio and/or video tracks of src, without re-encoding, into an MP4 container at
     * dst, from startMs to endMs (-1 for the start or the end of the file). Throws when src has
     * none of the asked tracks, before dst is created.
     */
    public static void genVideoUsingMuxer(String src, String dst, int startMs, int endMs, boolean useAudio, boolean useVideo) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(src);
            ArrayList<Integer> tracks = new ArrayList<>();
            int bufferSize = DEFAULT_BUFFER_SIZE;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (useAudio && mime.startsWith("audio/") || useVideo && mime.startsWith("video/")) {
                    tracks.add(i);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            if (tracks.isEmpty()) {
                throw new IOException("no track to copy in " + src);
            }

            MediaMuxer muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            SparseIntArray muxerTracks = new SparseIntArray();
            for (int track : tracks) {
                // A track must be selected before readSampleData returns its samples, and every
                // addTrack must come before muxer.start().
                extractor.selectTrack(track);
                muxerTracks.put(track, muxer.addTrack(extractor.getTrackFormat(track)));
            }
            // The seek lands on the closest sync sample, which may be slightly before or after
            // startMs, and it applies to all selected tracks. A startMs of 0 or -1 reads from the
            // beginning.
            if (startMs > 0) {
                extractor.seekTo(startMs * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            }
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            muxer.start();
            while (true) {
                buffer.clear();
                info.offset = 0;
                // readSampleData returns a negative size at the end of input, which ends the loop.
                info.size = extractor.readSampleData(buffer, 0);
                info.presentationTimeUs = extractor.getSampleTime();
                // Sample times are in microseconds, hence the * 1000L. For example, endMs 5000
                // stops at the first sample later than 5,000,000 µs. An endMs of 0 or -1 turns off
                // this check.
                if (info.size < 0 || endMs > 0 && info.presentationTimeUs > endMs * 1000L) {
                    break;
                }
                info.flags = extractor.getSampleFlags();
                // Samples of all selected tracks arrive interleaved, and getSampleTrackIndex
                // routes each one to its muxer track.
                muxer.writeSampleData(muxerTracks.get(extractor.getSampleTrackIndex()), buffer, info);
                extractor.advance();
            }
            // stop() finishes the MP4 container before the muxer is released.
            muxer.stop();
            muxer.release();
        } finally {
            extractor.release();
        }
    }
}
