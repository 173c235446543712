// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.callsdk;

/**
 * Notifications exchanged inside a call.
 */
public interface ILVCallNotificationListener {
    void onRecvNotification(int callId, ILVCallNotification notification);
}
