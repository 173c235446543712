// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.callsdk;

/**
 * State of one call member.
 */
public class ILVCallMemberInfo {
    private final String id;
    private boolean cameraEnable;
    private boolean micEnable;
    private boolean join;
    private long timeStamp;

    public ILVCallMemberInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean isCameraEnable() {
        return cameraEnable;
    }

    public void setCameraEnable(boolean cameraEnable) {
        this.cameraEnable = cameraEnable;
    }

    public boolean isMicEnable() {
        return micEnable;
    }

    public void setMicEnable(boolean micEnable) {
        this.micEnable = micEnable;
    }

    public boolean isJoin() {
        return join;
    }

    public void setJoin(boolean join) {
        this.join = join;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "id:" + id + ",cameraEnable:" + cameraEnable + ",micEnable:" + micEnable + ",join:" + join
                + ",timeStamp:" + timeStamp;
    }
}
