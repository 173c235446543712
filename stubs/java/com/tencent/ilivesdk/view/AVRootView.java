// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.ilivesdk.ILiveSDK;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The root of a call's video: a ViewGroup with ten AVVideoView slots. Slot 0 fills the view; the
 * others are small windows placed by gravity (1 top row, 2 right column, 3 bottom row, anything
 * else left column), size, margins and padding. Each slot is laid out at its own position, which
 * callers may also set directly.
 *
 * The slots are made by initVideoGroup when the view is first attached; then the surface and
 * sub-view listeners are called.
 *
 * No video is drawn. A slot showing a member whose video is coming in the room (see AVContext)
 * tells its VideoListener onFirstFrameRecved once, with a 640x480 frame: when it starts rendering,
 * or when the video arrives later (onVideoArrived).
 */
public class AVRootView extends GLRootView {
    private static final int MAX_VIDEO_VIEWS = 10;
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;

    public interface onSurfaceCreatedListener {
        void onSurfaceCreated();
    }

    public interface onSubViewCreatedListener {
        void onSubViewCreated();
    }

    private AVVideoView[] videoViews;
    private onSurfaceCreatedListener surfaceCreatedListener;
    private onSubViewCreatedListener subViewCreatedListener;
    private int gravity;
    private int subMarginX;
    private int subMarginY;
    private int subPadding;
    private int subWidth;
    private int subHeight;
    private boolean localFullScreen;
    private boolean autoOrientation;
    private boolean reRotationResize;
    private int deviceRotation;

    public AVRootView(Context context) {
        super(context);
    }

    public AVRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the ten slots (once) and returns them. */
    public AVVideoView[] initVideoGroup() {
        if (videoViews == null) {
            videoViews = new AVVideoView[MAX_VIDEO_VIEWS];
            for (int i = 0; i < MAX_VIDEO_VIEWS; i++) {
                videoViews[i] = new AVVideoView(getContext(), this);
                addView(videoViews[i]);
            }
            layoutVideoGroup(getWidth(), getHeight());
        }
        return videoViews;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        super.onSurfaceCreated(gl10, eglConfig);
        initVideoGroup();
        if (surfaceCreatedListener != null) {
            surfaceCreatedListener.onSurfaceCreated();
        }
        if (subViewCreatedListener != null) {
            subViewCreatedListener.onSubViewCreated();
        }
    }

    public void setSurfaceCreateListener(onSurfaceCreatedListener listener) {
        this.surfaceCreatedListener = listener;
    }

    public void setSubCreatedListener(onSubViewCreatedListener listener) {
        this.subViewCreatedListener = listener;
    }

    /** The slot at index, or null before the slots exist or outside 0..9. */
    public AVVideoView getViewByIndex(int index) {
        if (videoViews == null || index < 0 || index >= MAX_VIDEO_VIEWS) {
            return null;
        }
        return videoViews[index];
    }

    /** The index of the slot showing id's source srcType, or -1. */
    public int findUserViewIndex(String id, int srcType) {
        if (videoViews != null && id != null) {
            for (int i = 0; i < MAX_VIDEO_VIEWS; i++) {
                if (id.equals(videoViews[i].getIdentifier()) && videoViews[i].getVideoSrcType() == srcType) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Shows id's source in its slot, or in the first free slot. Returns false when there is no
     * slot for it. With bHasVideo the slot's VideoListener hears onHasVideo.
     */
    public boolean renderVideoView(boolean bHasVideo, String id, int videoSrcType, boolean bAutoRender) {
        int index = findUserViewIndex(id, videoSrcType);
        if (index == -1) {
            for (int i = 0; videoViews != null && i < MAX_VIDEO_VIEWS && index == -1; i++) {
                if (videoViews[i].getIdentifier() == null) {
                    index = i;
                }
            }
            if (index == -1) {
                return false;
            }
            videoViews[index].setRender(id, videoSrcType);
        }
        AVVideoView view = videoViews[index];
        view.setRendering(bHasVideo);
        if (bHasVideo && view.videoListener != null) {
            view.videoListener.onHasVideo(id, videoSrcType);
        }
        if (bHasVideo) {
            firstFrame(view);
        }
        return true;
    }

    /** Called by the SDK when member id's video starts coming: a slot rendering it gets its first frame. */
    public void onVideoArrived(String id) {
        for (int i = 0; videoViews != null && i < MAX_VIDEO_VIEWS; i++) {
            if (id.equals(videoViews[i].getIdentifier()) && videoViews[i].isRendering()) {
                firstFrame(videoViews[i]);
            }
        }
    }

    private void firstFrame(AVVideoView view) {
        if (!view.firstFrameSent && ILiveSDK.getInstance().getAVContext().hasVideo(view.getIdentifier())) {
            view.firstFrameSent = true;
            if (view.videoListener != null) {
                // The width, height and rotation are fixed values in this stub; the real SDK
                // reports those of the frame it actually received.
                view.videoListener.onFirstFrameRecved(FRAME_WIDTH, FRAME_HEIGHT, 0, view.getIdentifier());
            }
        }
    }

    /** Stops id's source; with bRemove its slot is freed as well. */
    public void closeUserView(String id, int type, boolean bRemove) {
        int index = findUserViewIndex(id, type);
        if (index == -1) {
            return;
        }
        videoViews[index].setRendering(false);
        if (bRemove) {
            videoViews[index].setRender(null, 0);
        }
    }

    /** Swaps what two slots show; returns 0, or -1 for an index outside the slots. */
    public int swapVideoView(int src, int dst) {
        AVVideoView srcView = getViewByIndex(src);
        AVVideoView dstView = getViewByIndex(dst);
        if (srcView == null || dstView == null) {
            return -1;
        }
        String srcId = srcView.getIdentifier();
        int srcType = srcView.getVideoSrcType();
        boolean srcRendering = srcView.isRendering();
        boolean srcFirstFrameSent = srcView.firstFrameSent;
        srcView.setRender(dstView.getIdentifier(), dstView.getVideoSrcType());
        srcView.setRendering(dstView.isRendering());
        srcView.firstFrameSent = dstView.firstFrameSent;
        dstView.setRender(srcId, srcType);
        dstView.setRendering(srcRendering);
        dstView.firstFrameSent = srcFirstFrameSent;
        return 0;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setSubMarginX(int marginX) {
        this.subMarginX = marginX;
    }

    public void setSubMarginY(int marginY) {
        this.subMarginY = marginY;
    }

    public void setSubPadding(int padding) {
        this.subPadding = padding;
    }

    public void setSubWidth(int width) {
        this.subWidth = width;
    }

    public void setSubHeight(int height) {
        this.subHeight = height;
    }

    public void setLocalFullScreen(boolean localFullScreen) {
        this.localFullScreen = localFullScreen;
    }

    public void setAutoOrientation(boolean enable) {
        this.autoOrientation = enable;
    }

    public void setReRotationResize(boolean enable) {
        this.reRotationResize = enable;
    }

    public void setDeviceRotation(int rotation) {
        this.deviceRotation = rotation;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutVideoGroup(w, h);
    }

    /** Each slot gets exactly its own size. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        for (int i = 0; videoViews != null && i < MAX_VIDEO_VIEWS; i++) {
            AVVideoView view = videoViews[i];
            view.measure(MeasureSpec.makeMeasureSpec(view.getPosWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(view.getPosHeight(), MeasureSpec.EXACTLY));
        }
    }

    /** Each slot sits at its own position. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; videoViews != null && i < MAX_VIDEO_VIEWS; i++) {
            AVVideoView view = videoViews[i];
            view.layout(view.getPosLeft(), view.getPosTop(), view.getPosLeft() + view.getPosWidth(),
                    view.getPosTop() + view.getPosHeight());
        }
    }

    /** Places slot 0 over the whole view and the small windows by gravity; a size of 0 means a quarter of the view. */
    private void layoutVideoGroup(int width, int height) {
        if (videoViews == null) {
            return;
        }
        int smallWidth = subWidth == 0 ? width / 4 : subWidth;
        int smallHeight = subHeight == 0 ? height / 4 : subHeight;
        int offset = 0;
        for (int i = 0; i < MAX_VIDEO_VIEWS; i++) {
            AVVideoView view = videoViews[i];
            if (i == 0) {
                setPos(view, 0, 0, width, height);
                continue;
            }
            switch (gravity) {
                case 1:
                    setPos(view, subMarginX + offset, subMarginY, smallWidth, smallHeight);
                    offset += smallWidth + subPadding;
                    break;
                case 2:
                    setPos(view, width - smallWidth - subMarginX, subMarginY + offset, smallWidth, smallHeight);
                    offset += smallHeight + subPadding;
                    break;
                case 3:
                    setPos(view, subMarginX + offset, height - smallHeight - subMarginY, smallWidth, smallHeight);
                    offset += smallWidth + subPadding;
                    break;
                default:
                    setPos(view, subMarginX, subMarginY + offset, smallWidth, smallHeight);
                    offset += smallHeight + subPadding;
                    break;
            }
        }
    }

    private static void setPos(AVVideoView view, int left, int top, int width, int height) {
        view.setPosLeft(left);
        view.setPosTop(top);
        view.setPosWidth(width);
        view.setPosHeight(height);
    }
}
