/*
 * Serializable base class with a fixed serial version, extended by message beans.
 */
package com.evrovan.teemo.r1.bean.videocall.base;

import java.io.Serializable;

public class BaseSeriableBean implements Serializable {
    private static final long serialVersionUID = -1;

    public BaseSeriableBean() {
    }
}
