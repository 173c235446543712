// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.callsdk;

/**
 * Options of one call (make or accept); the setters chain. Camera and mic start on.
 */
public class ILVCallOption {
    private final String hostId;
    private String callTips;
    private String controlRole;
    private ILVBCallMemberListener memberListener;
    private int callType;
    private boolean autoCamera = true;
    private boolean autoMic = true;
    private boolean hwEnc;
    private boolean hwDec;
    private boolean hostMirror;
    private boolean autoFocus;

    public ILVCallOption(String hostId) {
        this.hostId = hostId;
    }

    public ILVCallOption callTips(String callTips) {
        this.callTips = callTips;
        return this;
    }

    public ILVCallOption controlRole(String controlRole) {
        this.controlRole = controlRole;
        return this;
    }

    public ILVCallOption setMemberListener(ILVBCallMemberListener memberListener) {
        this.memberListener = memberListener;
        return this;
    }

    public ILVCallOption setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    public ILVCallOption autoCamera(boolean autoCamera) {
        this.autoCamera = autoCamera;
        return this;
    }

    public ILVCallOption autoMic(boolean autoMic) {
        this.autoMic = autoMic;
        return this;
    }

    public ILVCallOption enableHwEnc(boolean hwEnc) {
        this.hwEnc = hwEnc;
        return this;
    }

    public ILVCallOption enableHwDec(boolean hwDec) {
        this.hwDec = hwDec;
        return this;
    }

    public ILVCallOption setHostMirror(boolean hostMirror) {
        this.hostMirror = hostMirror;
        return this;
    }

    public ILVCallOption autoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        return this;
    }

    public boolean isAutoCamera() {
        return autoCamera;
    }

    public boolean isAutoMic() {
        return autoMic;
    }

    ILVBCallMemberListener getMemberListener() {
        return memberListener;
    }
}
