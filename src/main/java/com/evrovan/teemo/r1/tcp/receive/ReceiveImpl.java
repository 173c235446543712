/*
 * Puts each received DataWrapper into a queue owned and shared by the caller, so a consumer
 * elsewhere can take packets in arrival order.
 */
package com.evrovan.teemo.r1.tcp.receive;

import com.evrovan.teemo.r1.bean.tcp.DataWrapper;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 接受数据实现类
 * <p/>
 */
class ReceiveImpl implements IReceive {
    private static final String TAG = ReceiveImpl.class.getSimpleName();

    private final LinkedBlockingQueue<DataWrapper> mBlockingQueue;

    ReceiveImpl(LinkedBlockingQueue<DataWrapper> queue) {
        this.mBlockingQueue = queue;
    }

    @Override
    public void receive(DataWrapper dataWrapper) {
        // add does not block: it throws IllegalStateException if a bounded queue is full and
        // NullPointerException for null.
        mBlockingQueue.add(dataWrapper);
    }
}
