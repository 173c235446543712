/*
 * Carries only the call signature string sig, the same field the responses expose.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;

public class VideoCallSig extends BaseSeriableBean {

    public String sig;

}
