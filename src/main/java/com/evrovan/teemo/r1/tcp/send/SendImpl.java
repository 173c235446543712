/*
 * Places outgoing DataWrappers into a shared FIFO queue that a writer elsewhere drains. Messages
 * of type 64 go through login, which rebuilds the queue so the new wrapper comes ahead of
 * everything already waiting. Other messages go through send and add. add drops canceled wrappers,
 * marks the rest WaitSend, and skips a LOGIN or PING wrapper that is already queued.
 */
package com.evrovan.teemo.r1.tcp.send;

import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 发送数据类
 * <p/>
 */
class SendImpl implements ISend {
    private static final String TAG = SendImpl.class.getSimpleName();

    private LinkedBlockingQueue<DataWrapper> priorityBlockingQueue;

    SendImpl(LinkedBlockingQueue<DataWrapper> priorityBlockingQueue) {
        this.priorityBlockingQueue = priorityBlockingQueue;
    }

    @Override
    public void sendTcpMessage(TcpSendMessage tcpSendMessage) {
        // Type 64 is routed to login so that packet is queued ahead of the pending ones.
        if (tcpSendMessage.getType() == 64) {
            login(tcpSendMessage);
        } else {
            send(tcpSendMessage);
        }
    }

    public void send(TcpSendMessage tcpSendMessage) {
        DataWrapper dataWrapper = tcpSendMessage.getDataWrapper();
        // A message without a DataWrapper is only logged; nothing is queued.
        if (dataWrapper != null) {
            add(dataWrapper);
        } else {
            LogUtils.d(TAG, "TcpSendMessage.DataWrapper 为空,出现异常数据!!!");
        }
    }

    private void add(DataWrapper dataWrapper) {

        boolean ret;

        // Canceled wrappers are never queued, and this also applies to a canceled wrapper passed
        // through login.
        if (dataWrapper.state == DataWrapper.DataWrapperState.Canceled) {
            LogUtils.d(TAG + "_TcpCancel_", "dataWrapper state = Canceld, do not put it into priorityBlockingQueue");
        } else {

            // 登录包和心跳包不重复入队
            if (dataWrapper.type == TcpConstants.LOGIN || dataWrapper.type == TcpConstants.PING) {
                // contains compares with DataWrapper.equals, so if an equal LOGIN or PING is
                // already waiting, the new one is discarded and its state is left unchanged.
                ret = priorityBlockingQueue.contains(dataWrapper);
                if (!ret) {
                    setDataWrapperState(dataWrapper, DataWrapper.DataWrapperState.WaitSend);
                    priorityBlockingQueue.add(dataWrapper);
                }
            } else {
                setDataWrapperState(dataWrapper, DataWrapper.DataWrapperState.WaitSend);
                priorityBlockingQueue.add(dataWrapper);
            }
        }
    }

    // 登录包放在队首，原有待发数据重新排在其后
    public void login(TcpSendMessage tcpSendMessage) {

        DataWrapper dataWrapper = tcpSendMessage.getDataWrapper();
        // Snapshot the pending items before clearing, so they can be re-appended after the login
        // wrapper.
        DataWrapper[] datas = priorityBlockingQueue.toArray(new DataWrapper[priorityBlockingQueue.size()]);
        // Clearing first means the login wrapper goes into an empty queue and therefore lands at
        // the head.
        priorityBlockingQueue.clear();

        if (dataWrapper != null) {
            setDataWrapperState(dataWrapper, DataWrapper.DataWrapperState.WaitSend);
            add(dataWrapper);
        } else {
            LogUtils.d(TAG, "TcpSendMessage.DataWrapper 为空,出现异常数据");
        }
        if (datas.length > 0) {
            // Old items are appended directly rather than through add, so they keep their order
            // and state; for example, queue [A, B] plus login L becomes [L, A, B].
            priorityBlockingQueue.addAll(Arrays.asList(datas));
        }
    }

    public void setDataWrapperState(DataWrapper dataWrapper, DataWrapper.DataWrapperState state) {
        dataWrapper.state = DataWrapper.DataWrapperState.WaitSend;
    }
}
