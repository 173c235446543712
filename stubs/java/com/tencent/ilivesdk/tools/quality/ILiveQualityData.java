// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.ilivesdk.tools.quality;

/**
 * Call quality figures. Nothing is sent or received here, so all of them are 0.
 */
public class ILiveQualityData {
    private int sendKbps;
    private int recvKbps;
    private int sendLossRate;
    private int recvLossRate;
    private int upFPS;
    private int appCPURate;
    private int sysCPURate;

    public int getSendKbps() {
        return sendKbps;
    }

    public int getRecvKbps() {
        return recvKbps;
    }

    /** Loss rate in hundredths of a percent. */
    public int getSendLossRate() {
        return sendLossRate;
    }

    /** Loss rate in hundredths of a percent. */
    public int getRecvLossRate() {
        return recvLossRate;
    }

    public int getUpFPS() {
        return upFPS;
    }

    public int getAppCPURate() {
        return appCPURate;
    }

    public int getSysCPURate() {
        return sysCPURate;
    }
}
