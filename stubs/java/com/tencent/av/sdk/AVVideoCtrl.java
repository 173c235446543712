// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.av.sdk;

import java.nio.ByteBuffer;

/**
 * Video control. Keeps the remote preview callback; with no real video nothing produces frames,
 * so the callback is only called by whoever feeds frames through getRemoteVideoPreviewCallbackWithByteBuffer().
 */
public class AVVideoCtrl {

    /**
     * One decoded remote frame (I420 in data).
     */
    public static class VideoFrameWithByteBuffer {
        public ByteBuffer data;
        public int dataLen;
        public int width;
        public int height;
        public int rotate;
        public int videoFormat;
        public String identifier;
        public int srcType;
        public long timeStamp;
    }

    public interface RemoteVideoPreviewCallbackWithByteBuffer {
        void onFrameReceive(VideoFrameWithByteBuffer videoFrame);
    }

    private volatile RemoteVideoPreviewCallbackWithByteBuffer remoteVideoPreviewCallback;

    /** A null callback stops the preview. */
    public void setRemoteVideoPreviewCallbackWithByteBuffer(RemoteVideoPreviewCallbackWithByteBuffer callback) {
        this.remoteVideoPreviewCallback = callback;
    }

    public RemoteVideoPreviewCallbackWithByteBuffer getRemoteVideoPreviewCallbackWithByteBuffer() {
        return remoteVideoPreviewCallback;
    }
}
