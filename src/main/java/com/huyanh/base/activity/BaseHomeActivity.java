package com.huyanh.base.activity;

import com.huyanh.base.ads.PopupExt;

public class BaseHomeActivity extends BaseActivity {

    /** Shows the home popup ad; the argument is unused and may be null. */
    public void showPopup(Object tag) {
        PopupExt.show(this);
    }
}
