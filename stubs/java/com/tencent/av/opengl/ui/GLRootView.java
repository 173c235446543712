// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.av.opengl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The view that video is drawn in. There is no GL surface here: it is a plain ViewGroup, and
 * onSurfaceCreated is called once, on the main thread just after the view is first attached to a
 * window.
 */
public class GLRootView extends ViewGroup {
    private boolean surfaceCreated = false;

    public GLRootView(Context context) {
        super(context);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called once after the view is first attached; both arguments are null. */
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!surfaceCreated) {
            surfaceCreated = true;
            // Like a real surface, it comes after the attach, so listeners set right after
            // adding the view are in place.
            post(new Runnable() {
                @Override
                public void run() {
                    onSurfaceCreated(null, null);
                }
            });
        }
    }

    /** Takes the size offered by the parent and gives every child the full size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /** Every child fills the view. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, right - left, bottom - top);
        }
    }
}
