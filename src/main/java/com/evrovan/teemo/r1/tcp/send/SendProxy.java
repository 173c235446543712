/*
 * Exposes only ISend and forwards every message to a package-private SendImpl on the caller's
 * queue, so callers outside the package cannot reach SendImpl's other public methods.
 */
package com.evrovan.teemo.r1.tcp.send;

import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 发送静态代理类
 * <p/>
 */
public class SendProxy implements ISend {

    private final SendImpl impl;

    public SendProxy(LinkedBlockingQueue<DataWrapper> queue) {
        impl = new SendImpl(queue);
    }

    @Override
    public void sendTcpMessage(TcpSendMessage tcpSendMessage) {
        impl.sendTcpMessage(tcpSendMessage);
    }
}
