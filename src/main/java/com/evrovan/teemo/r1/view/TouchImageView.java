package com.evrovan.teemo.r1.view;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * An image that can be pinched, double-tapped to zoom and panned, from the imagezoom library.
 * Inside a GalleryViewPager it pans before the pager turns the page.
 */
public class TouchImageView extends ImageViewTouch {

    public TouchImageView(Context context) {
        super(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
