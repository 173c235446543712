// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.av.opengl.ui.GLRootView;

/**
 * One video slot of an AVRootView: a plain view placed at its position (posLeft, posTop,
 * posWidth, posHeight) inside the root, showing the video of one user (identifier + source type).
 * No video is drawn; the background stands in for it.
 */
public class AVVideoView extends View {

    /** How a frame is fitted into the slot. */
    public enum ILiveRenderMode {
        SCALE_TO_FIT
    }

    /** First frame of a user's video. */
    public interface RecvFirstFrameListener {
        void onFirstFrameRecved(int width, int height, int angle, String identifier);
    }

    private final GLRootView glRootView;
    private String identifier;
    private int videoSrcType;
    private int posLeft;
    private int posTop;
    private int posWidth;
    private int posHeight;
    private boolean rotate;
    private boolean dragable;
    private boolean rendering;
    private boolean needRenderVideo;
    private ILiveRenderMode diffDirectionRenderMode;
    private ILiveRenderMode sameDirectionRenderMode;
    /**
     * Nothing in this stub calls this listener or sets firstFrameSent, since no video ever
     * arrives; in the SDK it is told when a user's video starts, stops or shows its first frame.
     */
    VideoListener videoListener;
    /** Whether this slot has told its first frame since it got its user. */
    boolean firstFrameSent;
    private GestureDetector gestureDetector;

    public AVVideoView(Context context, GLRootView glRootView) {
        super(context);
        this.glRootView = glRootView;
    }

    public GLRootView getGLRootView() {
        return glRootView;
    }

    /** The user shown in this slot, or null when the slot is free. */
    public String getIdentifier() {
        return identifier;
    }

    public int getVideoSrcType() {
        return videoSrcType;
    }

    /** Shows the given user's video source in this slot (a null id frees it). */
    public void setRender(String identifier, int videoSrcType) {
        if (identifier == null || !identifier.equals(this.identifier)) {
            firstFrameSent = false;
        }
        this.identifier = identifier;
        this.videoSrcType = videoSrcType;
        invalidate();
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Besides View.VISIBLE/INVISIBLE/GONE, the GL value 1 is taken as "invisible".
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility == 1 ? INVISIBLE : visibility);
    }

    public int getPosLeft() {
        return posLeft;
    }

    public void setPosLeft(int posLeft) {
        this.posLeft = posLeft;
        requestLayout();
    }

    public int getPosTop() {
        return posTop;
    }

    public void setPosTop(int posTop) {
        this.posTop = posTop;
        requestLayout();
    }

    public int getPosWidth() {
        return posWidth;
    }

    public void setPosWidth(int posWidth) {
        this.posWidth = posWidth;
        requestLayout();
    }

    public int getPosHeight() {
        return posHeight;
    }

    public void setPosHeight(int posHeight) {
        this.posHeight = posHeight;
        requestLayout();
    }

    public void setRotate(boolean rotate) {
        this.rotate = rotate;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public void setDiffDirectionRenderMode(ILiveRenderMode mode) {
        this.diffDirectionRenderMode = mode;
    }

    public void setSameDirectionRenderMode(ILiveRenderMode mode) {
        this.sameDirectionRenderMode = mode;
    }

    /** Taps and other gestures on this slot go to the listener. */
    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /** Background from a resource id. */
    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    /** Background from a bitmap; null clears it. */
    public void setBackground(Bitmap bitmap) {
        setBackground(bitmap == null ? null : (Drawable) new BitmapDrawable(getResources(), bitmap));
    }

    /** Redraws the slot. */
    public void flush() {
        invalidate();
    }

    public void setRendering(boolean rendering) {
        this.rendering = rendering;
    }

    public boolean isRendering() {
        return rendering;
    }

    public void setNeedRenderVideo(boolean needRenderVideo) {
        this.needRenderVideo = needRenderVideo;
    }
}
