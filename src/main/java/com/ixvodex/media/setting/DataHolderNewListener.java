package com.ixvodex.media.setting;

public interface DataHolderNewListener {
    /** Called once the library is loaded, possibly off the main thread. */
    void onLoaded();
}
