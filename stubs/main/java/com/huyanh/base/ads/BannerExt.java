// Stand-in for the maker's banner ad view com.huyanh.base.ads.BannerExt: an ad service that is not served
// here. It is an empty RelativeLayout and no ad ever loads, so the listener is never called.
package com.huyanh.base.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BannerExt extends RelativeLayout {

    public BannerExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAds(BannerExtListener bannerExtListener) {
    }
}
