/*
 * Bus message holding a single int TCP state.
 */
package com.evrovan.teemo.r1.bus.message.tcp;

/**
 * TcpState
 */

public class TcpState {
    public int state;

    public TcpState() {

    }

    public TcpState(int state) {
        this.state = state;
    }
}
