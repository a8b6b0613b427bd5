/*
 * Built-in background images for the image theme style, indexed by
 * Settings.getThemeImagePosition().
 */
package com.huyanh.base.util;

import com.huyanh.base.R;

public class BaseConstant {
    public static int[] listBg = {R.drawable.theme_bg_0, R.drawable.theme_bg_1, R.drawable.theme_bg_2,
            R.drawable.theme_bg_3, R.drawable.theme_bg_4, R.drawable.theme_bg_5};
}
