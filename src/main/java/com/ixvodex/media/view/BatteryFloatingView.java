package com.ixvodex.media.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.musicland.musicplayer.equalizer.bassbooster.R;

/**
 * The battery-saver target shown at the top of the screen while the floating player is dragged.
 * rlAll sits at the window's top, so ivBattery's y is measured from the top of the window.
 */
public class BatteryFloatingView extends FrameLayout {
    public RelativeLayout rlAll;
    public ImageView ivBattery;

    public BatteryFloatingView(Context context) {
        super(context);
        inflate(context, R.layout.view_battery_floating, this);
        rlAll = findViewById(R.id.view_battery_floating_rlAll);
        ivBattery = findViewById(R.id.view_battery_floating_ivBattery);
    }
}
