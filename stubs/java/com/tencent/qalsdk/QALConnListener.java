// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.qalsdk;

/**
 * Connection state of the SDK's network channel.
 */
public interface QALConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String message);
}
