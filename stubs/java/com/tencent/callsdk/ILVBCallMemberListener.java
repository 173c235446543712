// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.callsdk;

/**
 * Camera and mic changes of call members.
 */
public interface ILVBCallMemberListener {
    void onCameraEvent(String id, boolean bEnable);

    void onMicEvent(String id, boolean bEnable);
}
