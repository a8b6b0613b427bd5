// Stand-in for the maker's banner ad listener com.huyanh.base.ads.BannerExtListener (an ad service not served
// here; see BannerExt, which never calls it).
package com.huyanh.base.ads;

public interface BannerExtListener {
    void onLoaded();
}
