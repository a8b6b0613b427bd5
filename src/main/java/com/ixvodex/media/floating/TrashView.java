package com.ixvodex.media.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.musicland.musicplayer.equalizer.bassbooster.R;

/**
 * The trash target of the floating player: a full-screen, untouchable overlay window with the
 * icon near its bottom. The icon fades in while the player is dragged and out on release. It is
 * hidden as INVISIBLE, never GONE, so its y stays laid out for the collision checks.
 */
public class TrashView extends FrameLayout {
    public static final int ANIMATION_OPEN = 1;
    public static final int ANIMATION_CLOSE = 2;

    private final ImageView ivIcon;
    private TrashViewListener trashViewListener;
    private float actionScale = 1f;
    private boolean enlarged;
    private boolean shown;

    public TrashView(Context context) {
        super(context);
        inflate(context, R.layout.view_trash, this);
        ivIcon = findViewById(R.id.view_trash_ivIcon);
    }

    public void setActionTrashIconImage(int res) {
        ivIcon.setImageResource(res);
        if (trashViewListener != null) {
            trashViewListener.onUpdateActionTrashIcon();
        }
    }

    public void setTrashViewListener(TrashViewListener trashViewListener) {
        this.trashViewListener = trashViewListener;
    }

    /**
     * The scale the icon takes while the player is over it.
     */
    public void updateActionTrashIcon(float scale) {
        actionScale = scale;
        setScaleTrashIcon(enlarged);
    }

    public void setScaleTrashIcon(boolean enlarge) {
        enlarged = enlarge;
        float scale = enlarge ? actionScale : 1f;
        ivIcon.setScaleX(scale);
        ivIcon.setScaleY(scale);
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /**
     * Fed every touch of the floating player; x and y are where the player is.
     */
    public void onTouchFloatingView(MotionEvent event, float x, float y) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!shown) {
                    animateIcon(ANIMATION_OPEN);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (shown) {
                    animateIcon(ANIMATION_CLOSE);
                }
                break;
        }
    }

    public View getmTrashIconRootView() {
        return ivIcon;
    }

    private void animateIcon(final int animation) {
        shown = animation == ANIMATION_OPEN;
        if (trashViewListener != null) {
            trashViewListener.onTrashAnimationStarted(animation);
        }
        ivIcon.setVisibility(VISIBLE);
        ivIcon.animate().alpha(shown ? 1f : 0f).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!shown) {
                    ivIcon.setVisibility(INVISIBLE);
                }
                if (trashViewListener != null) {
                    trashViewListener.onTrashAnimationEnd(animation);
                }
            }
        });
    }
}
