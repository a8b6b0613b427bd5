package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The spinning disc. The spin is a view animation, so callers stop it with clearAnimation().
 */
public class ImageViewDisc extends AppCompatImageView {
    private final RotateAnimation rotateAnimation;

    public ImageViewDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(12000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    public void startAnimationExt() {
        // clearAnimation() drops the animation, so a set one means the disc is already spinning.
        if (getAnimation() == null) {
            startAnimation(rotateAnimation);
        }
    }
}
