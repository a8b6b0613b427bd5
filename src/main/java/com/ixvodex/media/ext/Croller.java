/*
 * Draws a dial made of a grey track arc, an orange progress arc over it, a dark inner knob and a
 * dot pointing at the current value, all dimmed when disabled. A touch is turned into an angle
 * around the view's center and mapped linearly to progress. The listener hears only changes made
 * by touch, never setProgress calls, and is told when a disabled dial is pressed.
 */
package com.ixvodex.media.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary knob with progress 0..20. The dial sweeps 300 degrees clockwise from lower left to
 * lower right; touches in the gap at the bottom snap to the nearer end.
 */
public class Croller extends View {
    private static final int MAX = 20;
    /**
     * Canvas angles run clockwise from the positive x axis because y grows downward. So 120 is
     * lower left, and 120 + 300 = 420, which is 60, is lower right.
     */
    private static final float START_ANGLE = 120;
    private static final float SWEEP = 300;

    public interface onProgressChangedListener {
        void onProgressChanged(int progress);

        void onDisable();
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int progress;
    private onProgressChangedListener listener;

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFF9800);
        knobPaint.setColor(0xFF424242);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * This redraws without notifying the listener, so code can set the value without a change
     * being echoed back.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centered on the arc, so subtracting its width keeps it inside the view.
        float radius = Math.min(cx, cy) - trackPaint.getStrokeWidth();
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        int alpha = isEnabled() ? 255 : 100;
        trackPaint.setAlpha(alpha);
        progressPaint.setAlpha(alpha);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP, false, trackPaint);
        // SWEEP is a float, so fractions survive the division; progress 5 draws 75 degrees.
        canvas.drawArc(arcRect, START_ANGLE, SWEEP * progress / MAX, false, progressPaint);
        canvas.drawCircle(cx, cy, radius * 0.75f, knobPaint);
        double angle = Math.toRadians(START_ANGLE + SWEEP * progress / MAX);
        float inner = radius * 0.5f;
        canvas.drawCircle(cx + inner * (float) Math.cos(angle), cy + inner * (float) Math.sin(angle),
                progressPaint.getStrokeWidth() / 2, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                listener.onDisable();
            }
            // A disabled dial still consumes every event.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            return true;
        }
        double degrees = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // atan2 gives -180..180, and shifting by START_ANGLE plus 720 before % 360 gives 0..360
        // clockwise from the dial's start. For example, a touch straight above the center gives
        // -90, so (-90 - 120 + 720) % 360 = 150 and round(150 * 20 / 300) = 10.
        double fromStart = (degrees - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP) {
            // Values above 300 fall in the bottom gap, and 330 splits it: larger values snap to 0,
            // the rest to 20. Straight below the center gives exactly 330, so it becomes 20.
            fromStart = fromStart > (360 + SWEEP) / 2 ? 0 : SWEEP;
        }
        int newProgress = (int) Math.round(fromStart * MAX / SWEEP);
        if (newProgress != progress) {
            setProgress(newProgress);
            if (listener != null) {
                listener.onProgressChanged(newProgress);
            }
        }
        return true;
    }
}
