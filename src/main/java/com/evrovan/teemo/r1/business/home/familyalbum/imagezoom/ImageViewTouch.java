/*
 * Zoomable page image that adds gallery behaviour on top of ImageViewTouchBase. setClickType
 * records the gallery mode and turns off double-tap zoom for videos. setActivity hands over the
 * screen and the two bars to toggle. On a confirmed single tap it flips the title bar and lets the
 * selection mark follow, then always passes the tap on to the library.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.imagezoom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The zoomable page image of the gallery. A single tap goes to the single-tap listener (the
 * gallery screen); for the picking modes, where the screen stays open, it also hides or shows the
 * screen's title bar and selection mark so the picture can be seen alone. Videos cannot be zoomed
 * by double tap.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    /** Gallery modes whose single tap closes the screen: 3 (feed pictures) and 4 (cloud album). */
    private static final int FROM_FEED = 3;
    private static final int FROM_CLOUD_ALBUM = 4;
    /**
     * Media type value that marks a video, matching the mediaType argument of setClickType.
     */
    private static final int MEDIA_VIDEO = 1;

    /**
     * 0 until setClickType runs; that is neither 3 nor 4, so taps toggle the bars by default.
     */
    private int mClickType;
    private Activity mActivity;
    private View mSelectView;
    private View mTitleView;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewTouch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** clickType is the gallery mode ("ImageFrom"), mediaType 0 for a picture, 1 for a video. */
    public void setClickType(int clickType, int mediaType) {
        mClickType = clickType;
        // Double-tap zoom is on for pictures and off only when mediaType is 1.
        setDoubleTapEnabled(mediaType != MEDIA_VIDEO);
    }

    /** The gallery screen, its selection mark and its title bar. */
    public void setActivity(Activity activity, View selectView, View titleView) {
        mActivity = activity;
        mSelectView = selectView;
        mTitleView = titleView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Nothing is toggled in the closing modes, before setActivity has run, or while the
        // activity is finishing.
        if (mClickType != FROM_FEED && mClickType != FROM_CLOUD_ALBUM && mActivity != null && !mActivity.isFinishing()) {
            if (mTitleView != null) {
                // The title's current state decides the direction: a visible title is hidden, and
                // a hidden or gone title is shown again.
                boolean show = mTitleView.getVisibility() != View.VISIBLE;
                mTitleView.setVisibility(show ? View.VISIBLE : View.GONE);
                // A mark the page keeps INVISIBLE (modes without selection) is left alone.
                if (mSelectView != null) {
                    if (!show && mSelectView.getVisibility() == View.VISIBLE) {
                        mSelectView.setVisibility(View.GONE);
                    } else if (show && mSelectView.getVisibility() == View.GONE) {
                        mSelectView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Always reached, so the single-tap listener hears the tap in every mode, whether or not
        // the bars were toggled.
        return super.onSingleTapConfirmed(e);
    }
}
