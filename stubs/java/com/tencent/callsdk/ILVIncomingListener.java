// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.callsdk;

/**
 * Incoming calls.
 */
public interface ILVIncomingListener {
    void onNewIncomingCall(int callId, int callType, ILVIncomingNotification notification);
}
