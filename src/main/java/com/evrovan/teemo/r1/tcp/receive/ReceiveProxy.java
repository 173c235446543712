/*
 * Exposes only IReceive to callers and forwards every call to a package-private ReceiveImpl built
 * on the caller's queue.
 */
package com.evrovan.teemo.r1.tcp.receive;

import com.evrovan.teemo.r1.bean.tcp.DataWrapper;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 静态代理模式 接受数据代理类
 */
public class ReceiveProxy implements IReceive {

    private IReceive impl;

    public ReceiveProxy(LinkedBlockingQueue<DataWrapper> queue) {
        impl = new ReceiveImpl(queue);
    }

    @Override
    public void receive(DataWrapper dataWrapper) {
        impl.receive(dataWrapper);
    }
}
