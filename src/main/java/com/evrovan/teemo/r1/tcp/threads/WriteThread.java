package com.evrovan.teemo.r1.tcp.threads;

import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.tcp.ICallBack.WriteCallback;
import com.evrovan.teemo.r1.tcp.socket.ITcpSocket;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends queued packets over the shared socket. Packets marked Canceled are skipped. While the
 * socket is down the thread parks until notifyConnect() is called.
 */
public class WriteThread extends Thread {


    private static final String TAG = WriteThread.class.getSimpleName();

    private boolean mQuit = false;

    private Object lock = new Object();

    private ITcpSocket mSocket;
    private final LinkedBlockingQueue<DataWrapper> mBytes;
    private WriteCallback mWriteCallback;

    public WriteThread(ITcpSocket socket, LinkedBlockingQueue<DataWrapper> bytes , WriteCallback writeCallback) {
        mSocket = socket;
        mBytes = bytes;
        mWriteCallback = writeCallback;
        this.setName("WriteThread");
    }

    @Override
    public void run() {
        while (true) {
            DataWrapper dataWrapper = null;
            try {
                // Canceled entries are thrown away here without being written, so only a live
                // packet leaves this loop.
                while (true) {
                    dataWrapper = mBytes.take();
                    if (dataWrapper.state != DataWrapper.DataWrapperState.Canceled) {
                        break;
                    }
                    //如果发现已取消，则不发送给socket，转到下一个dataWrapper
                    LogUtils.d(TAG + "_R1_Tcp_TcpCancel_","DataWrapper was canceled :" + dataWrapper.type + ",id:"+ dataWrapper.id +",now continue");
                }
                LogUtils.d(TAG + "_R1_Tcp","WriteThread writeQueue.take() - currentSize:" + mBytes.size());
            } catch (InterruptedException e) {
                if (mQuit) return;
                else continue;
            }

            //如果socket没连上，阻塞当前线程。把获取到的dataWrapper放回队列，等待重连成功后
            if(!mSocket.isConnected()) {
                try {
                    synchronized (lock) {
                        // The packet goes back to the tail of the queue, not the head, so its
                        // order against later packets can change. It is cleared here so that the
                        // check below restarts the loop after the wait.
                        mBytes.add(dataWrapper);
                        dataWrapper = null;
                        // There is no timeout. Only notifyConnect(), the 5 s waits' notify, or an
                        // interrupt wakes it.
                        lock.wait();
                    }
                } catch (InterruptedException e) {
                    if (mQuit) return;
                    else continue;
                }
            }
            if (dataWrapper == null) continue;
            try {
                // Checked again because the packet may have been canceled by another thread after
                // it was taken.
                if(dataWrapper.state == DataWrapper.DataWrapperState.Canceled){//如果发现已取消，则不发送给socket
                    LogUtils.d(TAG + "_R1_Tcp_TcpCancel_","DataWrapper.state == Canceled :" + dataWrapper.type + ",id:"+ dataWrapper.id +",do not write to socket!");
                }else {
                    dataWrapper.state = DataWrapper.DataWrapperState.Sending;
                    mSocket.write(DataWrapper.createPacket(dataWrapper));
                    dataWrapper.state = DataWrapper.DataWrapperState.Sended;
                    // The log decodes the whole payload with the default charset on every
                    // successful write.
                    LogUtils.d(TAG + "_R1_Tcp", "Tcp Write成功 : type: " + dataWrapper.type + " length: " + dataWrapper.length + " msg : " + (dataWrapper.bytes != null ? new String(dataWrapper.bytes) : "") + "\n\n\n");
                    mWriteCallback.postSuccess(dataWrapper);
                }
            } catch (IOException e) {
                e.printStackTrace();
                mWriteCallback.postIOError(dataWrapper, e);
                // After a failed write, it backs off for up to 5000 ms before taking the next
                // packet. The failed packet is not put back in the queue.
                try {
                    synchronized (lock) {
                        lock.wait(5000);
                    }
                } catch (InterruptedException e1) {
                    if (mQuit) return;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                mWriteCallback.postError(dataWrapper, e);
                try {
                    synchronized (lock) {
                        lock.wait(5000);
                    }
                } catch (InterruptedException e1) {
                    if (mQuit) return;
                }
            }
        }
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }

    public void notifyConnect(){
        synchronized (lock){
            lock.notifyAll();
        }
    }
}
