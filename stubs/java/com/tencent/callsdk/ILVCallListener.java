// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.callsdk;

/**
 * Call events.
 */
public interface ILVCallListener {
    void onCallEstablish(int callId);

    /**
     * endResult tells why the call ended, see the END_ constants of ILVCallManager.
     */
    void onCallEnd(int callId, int endResult, String endInfo);

    void onException(int iExceptionId, int errCode, String errMsg);
}
