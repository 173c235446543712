// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.ilivesdk.view;

/**
 * Video events of one AVVideoView.
 */
public interface VideoListener {
    void onNoVideo(String identifier, int srcType);

    void onHasVideo(String identifier, int srcType);

    void onFirstFrameRecved(int width, int height, int angle, String identifier);
}
