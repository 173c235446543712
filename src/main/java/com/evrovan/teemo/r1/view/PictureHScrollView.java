package com.evrovan.teemo.r1.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView (used for a strip of video thumbnails) that reports every scroll change
 * to its ScrollViewListener.
 */
public class PictureHScrollView extends HorizontalScrollView {
    private ScrollViewListener mScrollViewListener;

    public interface ScrollViewListener {
        void onScrollChanged(PictureHScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public PictureHScrollView(Context context) {
        super(context);
    }

    public PictureHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PictureHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
