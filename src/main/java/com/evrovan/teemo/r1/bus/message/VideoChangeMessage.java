/*
 * Bus message holding the user id whose video should fill the region.
 */
package com.evrovan.teemo.r1.bus.message;

/**
 * 点击别人头像列表时，刷新视频区域
 *
 */
public class VideoChangeMessage {
    public String userId;

}
