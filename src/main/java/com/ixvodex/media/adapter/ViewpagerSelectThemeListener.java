/*
 * Receives the index in THEMES of the tapped theme.
 */
package com.ixvodex.media.adapter;

public interface ViewpagerSelectThemeListener {
    void onSelect(int position);
}
