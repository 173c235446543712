// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.callsdk;

import java.util.List;

/**
 * A notification inside a call: an id telling what happened, its sender and targets, a time in
 * seconds and free text fields.
 */
public class ILVCallNotification {
    private int notifId;
    private String notifDesc;
    private String sender;
    private List<String> targets;
    private long timeStamp;
    private String uuid;
    private String userInfo;

    public int getNotifId() {
        return notifId;
    }

    public void setNotifId(int notifId) {
        this.notifId = notifId;
    }

    public String getNotifDesc() {
        return notifDesc;
    }

    public void setNotifDesc(String notifDesc) {
        this.notifDesc = notifDesc;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public List<String> getTargets() {
        return targets;
    }

    public void setTargets(List<String> targets) {
        this.targets = targets;
    }

    /** Seconds. */
    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String toString() {
        return "notifId:" + notifId + ",notifDesc:" + notifDesc + ",sender:" + sender + ",targets:" + targets
                + ",timeStamp:" + timeStamp + ",uuid:" + uuid + ",userInfo:" + userInfo;
    }
}
