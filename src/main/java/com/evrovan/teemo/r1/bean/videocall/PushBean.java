/*
 * Extends BaseTcpBean with one public payload string and no behavior.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;

public class PushBean extends BaseTcpBean {
    public String payload;
}
