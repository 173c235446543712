/*
 * Call states, each carrying the integer code it was declared with; no lookup from code to
 * constant is provided here.
 */
package com.evrovan.teemo.r1.bean.videocall.base;

public enum CallState {
    InValide(-1),

    CallOutWaiting(0), // 等待
    CallOutWaiting_CameraOk(12), // 呼叫等待中 摄像头状态变化，已成功
    CallOutWaiting_OtherReceiveCall(15), // 呼叫等待中 对方已接受电话

    CallInWaiting(1),

    OneKeyHome(13),
    OneKeyHomeConvert2VideoCall(14),

    LiveAudioing(2),
    LiveVideoing(3),

    HangUping(4),
    HangUped(5),

    TimeOut(6),

    RejectByOtherSide(7),

    CancelBySelf(8),

    CancelByOtherSide(9),

    RejectCallIn(8),
    NetWorkUnAvailabe(9),
    Convert2LowQuality(10),
    Convert2AudioCall(11),
    LineBusy(12)
    ;


    private int state;
    CallState(int state) {
        this.state = state;
    }

    /**
     * Returns the constructor code; declaration order, not this code, decides ordinal() and
     * compareTo.
     */
    public int getValue() {
        return state;
    }
}
