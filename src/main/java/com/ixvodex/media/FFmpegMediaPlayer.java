package com.ixvodex.media;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

import com.huyanh.base.util.Log;

/**
 * The player MediaPlaybackService plays through. FFmpeg's native build can't be made here, so it
 * plays through android.media.MediaPlayer. It keeps the filter values the service sends and applies
 * what the platform offers: the left/right balance through setVolume, the equalizer gains through an
 * android.media.audiofx.Equalizer on the player's session (none where the platform has no
 * equalizer). af() reads the waveform of the playing session from a Visualizer.
 */
public class FFmpegMediaPlayer extends MediaPlayer {
    // the platform equalizer's level range, in millibels
    private static final int MAX_LEVEL = 1500;
    private static final Object LOCK = new Object();
    // the last started player: af() reads its session
    private static FFmpegMediaPlayer current;

    // gains in dB for 60, 150, 400, 1k, 3k, 8k and 16k Hz
    private final double[] eq = new double[7];
    private double bass;
    private double treble;
    private Equalizer equalizer;
    private Visualizer visualizer;
    private final byte[] wave = new byte[1024];

    public FFmpegMediaPlayer() {
        try {
            equalizer = new Equalizer(0, getAudioSessionId());
        } catch (Exception e) {
            Log.e("no equalizer: " + e.getMessage());
        }
    }

    /**
     * Copies the latest waveform samples (-1..1) of the playing session into buf and returns how
     * many, 0 when nothing plays.
     */
    public static int af(float[] buf) {
        synchronized (LOCK) {
            if (current == null || current.visualizer == null || !current.isPlaying()) {
                return 0;
            }
            byte[] wave = current.wave;
            try {
                if (current.visualizer.getWaveForm(wave) != Visualizer.SUCCESS) {
                    return 0;
                }
            } catch (Exception e) {
                return 0;
            }
            int n = Math.min(wave.length, buf.length);
            for (int i = 0; i < n; i++) {
                buf[i] = ((wave[i] & 0xff) - 128) / 128f;
            }
            return n;
        }
    }

    @Override
    public void start() throws IllegalStateException {
        super.start();
        synchronized (LOCK) {
            current = this;
            try {
                if (visualizer == null) {
                    visualizer = new Visualizer(getAudioSessionId());
                    visualizer.setCaptureSize(wave.length);
                }
                visualizer.setEnabled(true);
            } catch (Exception e) {
                Log.e("no visualizer: " + e.getMessage());
            }
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        super.pause();
        synchronized (LOCK) {
            if (visualizer != null) {
                visualizer.setEnabled(false);
            }
        }
    }

    @Override
    public void release() {
        synchronized (LOCK) {
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
            if (current == this) {
                current = null;
            }
        }
        if (equalizer != null) {
            equalizer.release();
        }
        super.release();
    }

    public void setEq(double[] gains) {
        System.arraycopy(gains, 0, eq, 0, eq.length);
        applyBands();
    }

    public void setBass(double gain) {
        bass = gain;
        applyBands();
    }

    public void setTreble(double gain) {
        treble = gain;
        applyBands();
    }

    public void setLeftRight(double left, double right) {
        setVolume((float) left, (float) right);
    }

    // The device's bands are taken to spread over the same range as the seven gains, so band b of n
    // takes the gain at the same relative place. A fixed-band equalizer can't move a shelf's corner
    // frequency, so bass goes to the lowest band and treble to the highest.
    private void applyBands() {
        if (equalizer == null) {
            return;
        }
        try {
            short n = equalizer.getNumberOfBands();
            boolean flat = true;
            for (short b = 0; b < n; b++) {
                double gain = eq[Math.round(b * (eq.length - 1f) / (n - 1))];
                if (b == 0) {
                    gain += bass;
                }
                if (b == n - 1) {
                    gain += treble;
                }
                int level = (int) Math.max(-MAX_LEVEL, Math.min(MAX_LEVEL, Math.round(gain * 100)));
                equalizer.setBandLevel(b, (short) level);
                flat &= level == 0;
            }
            equalizer.setEnabled(!flat);
        } catch (Exception e) {
            Log.e("error equalizer: " + e.getMessage());
        }
    }
}
