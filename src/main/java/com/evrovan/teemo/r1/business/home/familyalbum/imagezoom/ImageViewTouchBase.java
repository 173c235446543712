/*
 * Extends the library's zoomable image with its own DisplayType. The library is always run with
 * FIT_IF_BIGGER, and getDefaultScale is overridden to apply the adjust rule on top of it.
 * setDisplayType records the type and minimum share. When either one changes, it drops any user
 * zoom and requests a new layout, so the default scale is worked out again.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * The zoomable image of the imagezoom library with the app's display types. FIT_IF_BIGGER shows
 * an image at its own size, shrunk to fit when it is bigger than the view.
 * AJUSTIFY_IF_TOO_SMALL does the same, but enlarges an image shown smaller than a given share of
 * the view-filling size up to that share (used for small video thumbnails).
 */
public abstract class ImageViewTouchBase extends ImageViewTouch {

    public enum DisplayType {
        FIT_IF_BIGGER,
        AJUSTIFY_IF_TOO_SMALL
    }

    /**
     * FIT_IF_BIGGER by default, so an image is shown at its own size, shrunk only when it is too
     * big, until setDisplayType is called.
     */
    private DisplayType mDisplayType = DisplayType.FIT_IF_BIGGER;
    private float mMinDisplayScale;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets how the image is first shown. For AJUSTIFY_IF_TOO_SMALL, minScale is the smallest share
     * (0 to 1) of the view-filling size an image is shown at, e.g. 0.45; FIT_IF_BIGGER ignores it.
     */
    public void setDisplayType(DisplayType type, float minScale) {
        // Compared before the fields are overwritten, so calling again with the same values does
        // not reset the user's zoom.
        boolean changed = type != mDisplayType || minScale != mMinDisplayScale;
        mDisplayType = type;
        mMinDisplayScale = minScale;
        // The library always works with FIT_IF_BIGGER; this class's own type only changes the
        // scale returned by getDefaultScale.
        super.setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        if (changed) {
            // Clearing the user-scaled flag and marking the type changed make the next layout
            // apply the new default scale even if the user had zoomed.
            mUserScaled = false;
            mScaleTypeChanged = true;
            requestLayout();
        }
    }

    @Override
    protected float getDefaultScale(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType type) {
        float scale = super.getDefaultScale(type);
        // Worked example with minScale 0.45: a library scale of 0.2 becomes 0.45, 0.8 stays 0.8,
        // and a minScale of 1.5 is capped at 1.
        if (mDisplayType == DisplayType.AJUSTIFY_IF_TOO_SMALL
                && type == it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_IF_BIGGER) {
            // Scale 1 is the view-filling size; a smaller default means the image is shown at its
            // own, smaller size.
            scale = Math.max(scale, Math.min(1f, mMinDisplayScale));
        }
        return scale;
    }
}
