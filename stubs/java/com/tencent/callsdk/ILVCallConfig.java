// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.callsdk;

/**
 * Settings given to ILVCallManager.init; the setters chain.
 */
public class ILVCallConfig {
    private boolean serverTimeStamp;
    private ILVCallNotificationListener notificationListener;
    private long timeOut;
    private boolean autoBusy;

    public ILVCallConfig setServerTimeStamp(boolean serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
        return this;
    }

    public ILVCallConfig setNotificationListener(ILVCallNotificationListener notificationListener) {
        this.notificationListener = notificationListener;
        return this;
    }

    /** Seconds. */
    public ILVCallConfig setTimeOut(long timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public ILVCallConfig setAutoBusy(boolean autoBusy) {
        this.autoBusy = autoBusy;
        return this;
    }

    ILVCallNotificationListener getNotificationListener() {
        return notificationListener;
    }

    long getTimeOut() {
        return timeOut;
    }
}
