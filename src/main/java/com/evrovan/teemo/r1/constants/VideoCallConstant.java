/*
 * Defines int and long constants for video calls, in which 100 to 104 are distinct codes and most
 * _DELAY fields sit beside a code of matching name.
 */
package com.evrovan.teemo.r1.constants;

public class VideoCallConstant {
    /**视频请求来电超时*/
    public static final long CALL_TIMEOUT = 60;

    /** 一键挂断最长时间 */
    public static final int ONEKEY_HOME_TIMEOUT = 104;
    public static final int ONEKEY_HOME_DELAY = 60000;

    /* 最大视频通话时长*/
    public  static final int MaxChatTimeLength = 300;
    /* 开始倒计时时间*/
    public static final int Time2ShowMaxtChatTimeTips = 290;

    public static final int CALL_TCP_TIMEOUT = 100;
    public static final int CALL_TCP_TIMEOUT_DELAY = 5000;


    public static final int CALL_INVITE_TIMEOUT = 101;
    /**
     * 60 * 1000 gives 60000, equal to ONEKEY_HOME_DELAY.
     */
    public static final long CALL_INVITE_TIMEOUT_DELAY = 60 * 1000;


    public static final int CALL_MIC_CHAGNGE = 102;

    public static final int CALL_MAKE = 103;
    public static final int CALL_MAKE_DELAY = 1000;

    public static final int TCP_OFFLINE_DELAY= 5000;
}
