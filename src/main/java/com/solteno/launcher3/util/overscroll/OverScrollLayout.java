package com.solteno.launcher3.util.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The left page's vertical scroll container; its layout turns over-scroll on.
 */
public class OverScrollLayout extends ScrollView {

    public OverScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
