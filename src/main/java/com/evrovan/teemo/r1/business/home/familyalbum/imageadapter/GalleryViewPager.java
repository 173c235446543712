/*
 * ViewPager for the full-screen gallery that gives the image view first claim on horizontal drags.
 * canScroll asks a zoomable image whether it can still pan in the drag direction. Only when it
 * cannot does the pager turn the page. Touch interception is also guarded against a pointer error
 * from the support pager.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.imageadapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrovan.teemo.r1.view.TouchImageView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The pager of the full-screen gallery. A zoomed image is panned first; the page turns only once
 * the image is scrolled to its edge. mCurrentView is the zoomable view of the page shown, set by
 * the adapter; it is reset to its normal size when another page is shown.
 */
public class GalleryViewPager extends ViewPager {

    /**
     * Public so the adapters can set it and reset it; it is null until an adapter assigns it.
     */
    public TouchImageView mCurrentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            // True while the zoomed image can still pan by dx, which makes the pager leave the
            // drag to the image instead of changing pages.
            return ((ImageViewTouch) v).canScroll(dx);
        }
        // Any other child view gets the default ViewPager check.
        return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A pinch that ends with one finger can leave the pager tracking a pointer that is
            // gone; the event is then not intercepted.
            return false;
        }
    }
}
