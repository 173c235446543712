/*
 * Bus message pairing an int error code with an int type.
 */
package com.evrovan.teemo.r1.bus.message.tcp;

/**
 * TcpError
 */

public class TcpError {
    public int code;
    public int type;

    public TcpError() {}

    public TcpError(int code, int type) {
        this.code = code;
        this.type = type;
    }
}
