/*
 * Callback for the outcome of a connection attempt, keeping a DNS lookup failure separate from
 * other connection failures.
 */
package com.evrovan.teemo.r1.tcp.ICallBack;

public interface ConnectCallback {

    void connectSuccess();

    void connectFail();

    void connectDNSFail();

}
