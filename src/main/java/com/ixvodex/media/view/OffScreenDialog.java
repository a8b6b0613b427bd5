package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.musicland.musicplayer.equalizer.bassbooster.R;

/**
 * The lock screen's question after the screen went off: OK keeps the video playing on a dimmed
 * screen, Close leaves the lock screen. The panel takes the touches on it, so nothing behind it
 * reacts while it is shown.
 */
public class OffScreenDialog extends FrameLayout {
    private OffScreenDialogListener offScreenDialogListener;

    public OffScreenDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_off_screen_dialog, this);
        setClickable(true);
        findViewById(R.id.view_off_screen_dialog_tvOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offScreenDialogListener.onClickOk();
            }
        });
        findViewById(R.id.view_off_screen_dialog_tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offScreenDialogListener.onClose();
            }
        });
    }

    public void setOffScreenDialogListener(OffScreenDialogListener offScreenDialogListener) {
        this.offScreenDialogListener = offScreenDialogListener;
    }
}
