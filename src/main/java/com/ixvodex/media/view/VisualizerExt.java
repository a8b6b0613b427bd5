package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * The visualizer page: bars of the mean loudness of each slice of the latest samples.
 * getValue() is the gain the feeding thread multiplies the samples by before narrowing them to
 * bytes; it adapts so the loudest sample stays between 40 and 120, whatever scale the samples
 * come in.
 */
public class VisualizerExt extends FrameLayout {
    private static final int BARS = 32;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile float value = 100f;
    private byte[] bytes;
    private boolean running = true;

    public VisualizerExt(Context context) {
        super(context);
        setWillNotDraw(false);
        paint.setColor(0xCCFFFFFF);
    }

    public float getValue() {
        return value;
    }

    public void setRawAudioBytes(byte[] rawBytes) {
        if (!running) {
            return;
        }
        int peak = 0;
        for (byte b : rawBytes) {
            peak = Math.max(peak, Math.abs(b));
        }
        if (peak > 120) {
            value *= 0.8f;
        } else if (peak > 0 && peak < 40) {
            value *= 1.25f;
        }
        bytes = rawBytes;
        invalidate();
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length < BARS) {
            return;
        }
        float barWidth = getWidth() / (float) BARS;
        int slice = bytes.length / BARS;
        for (int i = 0; i < BARS; i++) {
            int sum = 0;
            for (int j = i * slice; j < (i + 1) * slice; j++) {
                sum += Math.abs(bytes[j]);
            }
            float height = getHeight() * sum / (slice * 128f);
            canvas.drawRect(i * barWidth + barWidth * 0.15f, getHeight() - height,
                    (i + 1) * barWidth - barWidth * 0.15f, getHeight(), paint);
        }
    }
}
