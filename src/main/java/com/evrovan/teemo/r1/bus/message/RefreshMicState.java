/*
 * Field-less bus message that signals a microphone state refresh.
 */
package com.evrovan.teemo.r1.bus.message;

/**
 * 对讲时，用户拿着R1对视频时，刷新麦克风状态的通知
 */
public class RefreshMicState {

    public RefreshMicState(){}
}
