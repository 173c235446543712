/*
 * Common TCP message fields: a device label, the app version, a session and a log stamp.
 */
package com.evrovan.teemo.r1.bean.videocall.base;

import com.evrovan.teemo.r1.utils.AppInfoUtils;

import java.io.Serializable;

/**
 * BaseTcpBean tcp消息的基类
 * 包含设备，版本号和logStamp
 *
 */
public class BaseTcpBean implements Serializable {
    private static final long serialVersionUID = -1;
    public String device = "Android";
    /**
     * Evaluated when each instance is created, not once for the class.
     */
    public String appVersion = AppInfoUtils.getVersion();
    public String localSession;
    public long logStamp;
}
