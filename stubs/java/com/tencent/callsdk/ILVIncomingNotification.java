// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.callsdk;

import java.util.List;

/**
 * The notification that comes with an incoming call: who started the call and who is in it.
 */
public class ILVIncomingNotification extends ILVCallNotification {
    private String sponsorId;
    private List<String> members;

    public String getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    @Override
    public String toString() {
        return super.toString() + ",sponsorId:" + sponsorId + ",members:" + members;
    }
}
