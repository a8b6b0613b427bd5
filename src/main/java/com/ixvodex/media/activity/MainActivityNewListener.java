/*
 * A single no-argument callback, onDataLoaded, for implementers to receive.
 */
package com.ixvodex.media.activity;

public interface MainActivityNewListener {
    void onDataLoaded();
}
