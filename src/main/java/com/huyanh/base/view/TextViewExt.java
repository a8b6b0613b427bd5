/*
 * A TextView that sets the regular app font in each of its three constructors, so it applies
 * whether the view is inflated from XML or made in code. It reaches the font through the
 * application context, which must be BaseApplication and must already be created.
 */
package com.huyanh.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.huyanh.base.BaseApplication;

public class TextViewExt extends AppCompatTextView {

    public TextViewExt(Context context) {
        super(context);
        init();
    }

    public TextViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTypeface(((BaseApplication) getContext().getApplicationContext()).baseTypeface.getRegular());
    }
}
