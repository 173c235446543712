// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.qalsdk;

/**
 * Holds the connection listener. There is no network channel here, so the listener is only kept.
 */
public class QALSDKManager {
    private static final QALSDKManager instance = new QALSDKManager();
    private volatile QALConnListener connectionListener;

    public static QALSDKManager getInstance() {
        return instance;
    }

    public void setConnectionListener(QALConnListener listener) {
        this.connectionListener = listener;
    }

    public QALConnListener getConnectionListener() {
        return connectionListener;
    }
}
