// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.av.sdk;

import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Video control. Keeps the remote preview callback. There is no real video: a callback set while
 * another member's video is coming in the room (see AVContext) gets one frame of it at once, a
 * plain grey I420 picture of FRAME_WIDTH x FRAME_HEIGHT.
 */
public class AVVideoCtrl {
    public static final int FRAME_WIDTH = 64;
    public static final int FRAME_HEIGHT = 48;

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
        if (callback == null) {
            return;
        }
        String me = ILiveLoginManager.getInstance().getMyUserId();
        for (String id : ILiveSDK.getInstance().getAVContext().getVideoIds()) {
            if (!id.equals(me)) {
                callback.onFrameReceive(frame(id));
                return;
            }
        }
    }

    public RemoteVideoPreviewCallbackWithByteBuffer getRemoteVideoPreviewCallbackWithByteBuffer() {
        return remoteVideoPreviewCallback;
    }

    private static VideoFrameWithByteBuffer frame(String id) {
        // A fixed frame, unlike the SDK's decoded video: 64 x 48 x 3 / 2 = 4608 bytes of I420, the
        // Y plane then U and V, every byte 128, which shows as mid grey.
        byte[] i420 = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        Arrays.fill(i420, (byte) 128);
        VideoFrameWithByteBuffer frame = new VideoFrameWithByteBuffer();
        frame.data = ByteBuffer.wrap(i420);
        frame.dataLen = i420.length;
        frame.width = FRAME_WIDTH;
        frame.height = FRAME_HEIGHT;
        frame.identifier = id;
        frame.srcType = 1;
        frame.timeStamp = System.currentTimeMillis();
        return frame;
    }
}
