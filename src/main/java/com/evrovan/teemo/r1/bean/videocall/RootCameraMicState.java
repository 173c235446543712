/*
 * Serializable holder for a single camera and microphone state string.
 */
package com.evrovan.teemo.r1.bean.videocall;

import java.io.Serializable;

public class RootCameraMicState implements Serializable {
    private static final long serialVersionUID = -1L;

    public String cameraMicState;
}
