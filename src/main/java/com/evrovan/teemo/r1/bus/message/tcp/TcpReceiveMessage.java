/*
 * Holds one received TCP message: type, optional subtype, version, declared length and raw payload
 * bytes.
 */
package com.evrovan.teemo.r1.bus.message.tcp;

/**
 * TcpReceiveMessage
 */

public class TcpReceiveMessage {
    public int type;
     public int subType;
    public int version;
    public int length;
    /**
     * Stored as passed; length is a separate value and is not checked against data.length.
     */
    public byte[] data;

    public TcpReceiveMessage() {

    }

    /**
     * Sets subType to -1, which marks a message without a subtype.
     */
    public TcpReceiveMessage(int type, int version, int length, byte[] data) {
        this.type = type;
        this.subType = -1;
        this.version = version;
        this.length = length;
        this.data = data;
    }

    public TcpReceiveMessage(int type, int subType, int version, int length, byte[] data) {
        this.type = type;
        this.subType = subType;
        this.version = version;
        this.length = length;
        this.data = data;
    }
}
