/*
 * Connects one TCP socket to a connect/read thread and a write thread, which share the caller's
 * read and write queues with the receive and send proxies. Callers queue outgoing messages through
 * send(), start() launches both threads and quit() stops them. When a connection succeeds,
 * connectCallback queues a login if a token and user id exist, asks HeartClient for a ping and
 * then wakes the write thread. Write failures reset the connection and drop the ping. Reads
 * refresh or drop the ping through HeartClient.
 */
package com.evrovan.teemo.r1.tcp;

import android.text.TextUtils;

import com.evrovan.teemo.r1.bean.datasource.TcpLoginRequest;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.tcp.ICallBack.ConnectCallback;
import com.evrovan.teemo.r1.tcp.ICallBack.ReadCallback;
import com.evrovan.teemo.r1.tcp.ICallBack.WriteCallback;
import com.evrovan.teemo.r1.tcp.heart.HeartClient;
import com.evrovan.teemo.r1.tcp.receive.IReceive;
import com.evrovan.teemo.r1.tcp.receive.ReceiveProxy;
import com.evrovan.teemo.r1.tcp.send.ISend;
import com.evrovan.teemo.r1.tcp.send.SendProxy;
import com.evrovan.teemo.r1.tcp.socket.ITcpSocket;
import com.evrovan.teemo.r1.tcp.threads.ConnectThread;
import com.evrovan.teemo.r1.tcp.threads.WriteThread;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.DNSProtectUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetWorkUtils;
import com.evrovan.teemo.r1.utils.UUIDUtils;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

public class TcpCore {
    private static final String TAG = TcpCore.class.getSimpleName();

    private final WriteThread writeThread;

    private final ConnectThread connectThread;

    private final HeartClient mClient;
    private final ISend send;
    private final IReceive receive;

    /**
     * The queues are the caller's own instances. SendProxy fills writeQueue, which WriteThread is
     * given along with the socket, and readQueue goes to ReceiveProxy inside ConnectThread. The
     * callback fields are initialized before this body runs, so they are non-null when passed
     * here.
     */
    public TcpCore(ITcpSocket mSocket, LinkedBlockingQueue<DataWrapper> readQueue, LinkedBlockingQueue<DataWrapper> writeQueue, HeartClient client) {
        this.send = new SendProxy(writeQueue);
        this.receive = new ReceiveProxy(readQueue);
        this.connectThread = new ConnectThread(mSocket, connectCallback, receive, readCallback);
        this.writeThread = new WriteThread(mSocket, writeQueue, writeCallback);
        this.mClient = client;
        LogUtils.d(TAG, "test ANR TcpCore was inited:" + Thread.currentThread().getName());
    }

    public void start() {
        LogUtils.d(TAG, "test ANR TcpCore start():" + Thread.currentThread().getName());
        connectThread.start();
        writeThread.start();
    }

    public void quit() {
        LogUtils.d(TAG, "test ANR TcpCore quit():" + Thread.currentThread().getName());
        connectThread.quit();
        writeThread.quit();
    }

    public void send(TcpSendMessage sendMessage) {
        send.sendTcpMessage(sendMessage);
    }

    public void setAutoConnect(boolean is) {
        connectThread.setAutoConnect(is);
    }

    /**
     * Calls connectThread.setEnable on a new thread so callers such as TcpService's handler return
     * at once. Each call gets its own thread, so two quick calls (disable then enable) are not
     * guaranteed to apply in that order.
     */
    public void setEnable(final boolean isEnable) {
        LogUtils.d(TAG+ "_R1_Tcp", "setEnable:" + isEnable);
        new Thread() {
            @Override
            public void run() {
                connectThread.setEnable(isEnable);
            }
        }.start();

    }

    /**
     * Sends nothing when the token is null or empty or the user id is not positive, for example
     * userId 0 before sign-in. The timestamp is the current epoch milliseconds as a string.
     */
    public void login() {
        String token = LoginRepository.getInstance().getToken();
        long userId = LoginRepository.getInstance().getUserId();
        if (!TextUtils.isEmpty(token) && userId > 0) {
            TcpLoginRequest loginRequestData = new TcpLoginRequest(UUIDUtils.getDeviceId(),
                    token, "android", "1.0",
                    "" + System.currentTimeMillis(),
                    userId, "" + AppInfoUtils.getVersionCode());
            TcpSendMessage message = loginRequestData.getTcpSendMessage();
            send(message);
        }
    }

    /**
     * login() only queues its message through send(). notifyConnect is called last, after the
     * login and the ping request.
     */
    private final ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void connectSuccess() {
            login();
            mClient.sendPing();

            writeThread.notifyConnect();
        }

        @Override
        public void connectFail() {
            LogUtils.d(TAG + "_R1_Tcp", "connectFail");
        }

        // Counts a DNS failure only while a network is reported, so failures while offline do not
        // add to the count.
        @Override
        public void connectDNSFail() {
            LogUtils.d(TAG + "_R1_Tcp", "connectDNSFail");
            boolean hasNetWork = NetWorkUtils.hasNetWork();
            if (hasNetWork) {
                DNSProtectUtils.addTCPConnectedFailTimes();
            }
        }
    };

    private final WriteCallback writeCallback = new WriteCallback() {
        @Override
        public void postSuccess(DataWrapper data) {
        }

        // Both write-failure paths reset the connection with code 2 and the exception's message
        // and drop the heartbeat ping. Successful writes do nothing.
        @Override
        public void postError(DataWrapper data, Exception e) {
            connectThread.resetConnect(2, e.getMessage());
            mClient.removePing();
        }

        @Override
        public void postIOError(DataWrapper data, IOException e) {
            connectThread.resetConnect(2, e.getMessage());
            mClient.removePing();
        }
    };

    /**
     * A successful read refreshes the heartbeat. Read failures only drop it and, unlike write
     * failures, do not reset the connection here.
     */
    private final ReadCallback readCallback = new ReadCallback() {
        @Override
        public void postSuccess(DataWrapper dataWrapper) {
            mClient.updatePing();
        }

        @Override
        public void postIOError(IOException e) {
            mClient.removePing();
        }

        @Override
        public void postError(Exception e) {
            mClient.removePing();
        }
    };
}
