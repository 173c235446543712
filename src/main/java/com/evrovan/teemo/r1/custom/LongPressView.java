/*
 * Every constructor, whether the view is built in code or inflated from a layout, marks it
 * long-clickable, so it takes part in long-press handling even before a listener is set.
 */
package com.evrovan.teemo.r1.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * An area of a screen that only reacts to a long press, set with setOnLongClickListener. It may
 * be empty or hold other views.
 */
public class LongPressView extends FrameLayout {

    public LongPressView(Context context) {
        super(context);
        setLongClickable(true);
    }

    public LongPressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLongClickable(true);
    }

    public LongPressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLongClickable(true);
    }
}
