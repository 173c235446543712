/*
 * Single method through which outgoing messages enter the send path.
 */
package com.evrovan.teemo.r1.tcp.send;

import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;

/**
 * 通过接口的方法，隐藏掉其他多余的方法
 * <p/>
 */
public interface ISend {
    void sendTcpMessage(TcpSendMessage tcpSendMessage);
}
