// Stand-in for the maker's popup (interstitial) ad service, which is not available here: it never shows an ad.
package com.huyanh.base.ads;

import android.app.Activity;

public class PopupExt {

    /** Returns whether an ad was shown: never. */
    public static boolean show(Activity activity) {
        return false;
    }
}
