/*
 * Serializable bus message with a user id, a scroll distance and a shared, non-final maximum
 * height.
 */
package com.evrovan.teemo.r1.bus.message;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;

/**
 * 上滑消息
 *
 */
public class TeemoScrollUp extends BaseSeriableBean {
    public String userId;
    public int scrollUpDistacne;
    public static int MaxScollHeight = 100;
}
