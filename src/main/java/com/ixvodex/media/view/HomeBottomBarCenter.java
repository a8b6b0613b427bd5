/*
 * Draws a progress ring over the image. updateDuration turns two counts into a 0–1 ratio and
 * redraws, and onDraw paints the faint full track first, then the white arc on top of it.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A play/pause icon inside a ring that fills clockwise from the top with the playback progress.
 */
public class HomeBottomBarCenter extends AppCompatImageView {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    private float ratio;

    public HomeBottomBarCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x55FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(0xFFFFFFFF);
        // Padding of four stroke widths (16 dp) keeps the icon well inside the ring, because
        // FIT_CENTER scales the image into the padded box.
        int inset = (int) (stroke * 4);
        setPadding(inset, inset, inset, inset);
        setScaleType(ScaleType.FIT_CENTER);
        setClickable(true);
    }

    /**
     * Callers pass seconds or milliseconds, so only the ratio of the two is used.
     */
    public void updateDuration(long current, long total) {
        // With total 0 or less the ratio is 0. Otherwise it is clamped to 0–1, so 30 of 120 gives
        // 0.25, and 150 of 120 gives 1.
        ratio = total > 0 ? Math.min(1f, Math.max(0f, current / (float) total)) : 0f;
        invalidate();
    }

    public void updateThumbnail(int drawableRes) {
        setImageResource(drawableRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = trackPaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the stroke inside the view, so it is not clipped at
        // the edges.
        ringRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(ringRect, trackPaint);
        // -90 degrees is the top. A ratio of 0.25 sweeps 90 degrees, a quarter ring.
        canvas.drawArc(ringRect, -90, 360 * ratio, false, progressPaint);
    }
}
