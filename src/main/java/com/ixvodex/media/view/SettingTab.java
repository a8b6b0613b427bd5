package com.ixvodex.media.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A sixth player page. The player's pager has five pages, so it is never shown.
 */
public class SettingTab extends FrameLayout {
    public SettingTab(Context context) {
        super(context);
    }
}
