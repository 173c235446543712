/*
 * Callback for incoming packets: BasicTcpSocket.read calls postSuccess after each parsed
 * DataWrapper has already been handed to the IReceive.
 */
package com.evrovan.teemo.r1.tcp.ICallBack;

import com.evrovan.teemo.r1.bean.tcp.DataWrapper;

import java.io.IOException;

public interface ReadCallback {
    void postSuccess(DataWrapper dataWrapper);

    void postError(Exception e);

    void postIOError(IOException e);
}
