/*
 * Loads the app's four font faces from assets once, when BaseApplication is created, and hands the
 * same Typeface objects to every caller, so views share them instead of reloading. createFromAsset
 * throws when a file is missing, which would stop application start-up.
 */
package com.huyanh.base.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

public class BaseTypeface {
    private final Typeface regular;
    private final Typeface italic;
    private final Typeface medium;
    private final Typeface light;

    public BaseTypeface(AssetManager assets) {
        regular = Typeface.createFromAsset(assets, "fonts/regular.ttf");
        italic = Typeface.createFromAsset(assets, "fonts/italic.ttf");
        medium = Typeface.createFromAsset(assets, "fonts/medium.ttf");
        light = Typeface.createFromAsset(assets, "fonts/light.ttf");
    }

    public Typeface getRegular() {
        return regular;
    }

    public Typeface getItalic() {
        return italic;
    }

    public Typeface getMedium() {
        return medium;
    }

    public Typeface getLight() {
        return light;
    }
}
