/*
 * A sticky service that owns the TCP stack. onCreate builds a socket, a heartbeat client, TcpCore,
 * a ReceiveDispatcher on the shared read queue and a TcpPresenter, then starts them in that order.
 * A connectivity receiver turns auto-connect on only while the app is in the foreground on a
 * connected network. mHandler is shared with HeartClient and TcpPresenter: what 1 posts a TcpPing,
 * and DISABLE and ENABLE switch the core off or on. onDestroy stops the threads, clears
 * subscriptions and handler messages and unregisters the receiver.
 */
package com.evrovan.teemo.r1.tcp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.tcp.TcpPing;
import com.evrovan.teemo.r1.tcp.heart.HeartClient;
import com.evrovan.teemo.r1.tcp.socket.BasicTcpSocket;
import com.evrovan.teemo.r1.tcp.socket.ITcpSocket;
import com.evrovan.teemo.r1.tcp.threads.ReceiveDispatcher;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.concurrent.LinkedBlockingQueue;

import rx.subscriptions.CompositeSubscription;

public class TcpService extends Service {
    private static final String TAG = Service.class.getSimpleName();
    /**
     * Handler message codes. TcpPresenter posts them, sending DISABLE with a 2 s delay when the
     * app goes to the background.
     */
    public static final int DISABLE = 33;
    public static final int ENABLE = 44;

    private TcpCore tcpCore;
    private TcpPresenter mPresenter;

    private ConnectionChangeReceiver connectChangeReceiver;
    private ReceiveDispatcher dispatcher;

    /**
     * readQueue is passed to both TcpCore and ReceiveDispatcher, which links data read from the
     * socket to dispatch. writeQueue is passed only to TcpCore.
     */
    private LinkedBlockingQueue<DataWrapper> writeQueue = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<DataWrapper> readQueue = new LinkedBlockingQueue<>();

    private CompositeSubscription mSubscriptions;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "TcpService onCreate:" + Thread.currentThread().getName());
        mSubscriptions = new CompositeSubscription();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectChangeReceiver = new ConnectionChangeReceiver();
        // The receiver runs on the main thread, so any delivery, including one for the current
        // connectivity, is handled after onCreate returns, by which time tcpCore exists.
        registerReceiver(connectChangeReceiver, filter);

        ITcpSocket mSocket = new BasicTcpSocket();
        HeartClient heartClient = new HeartClient(mHandler);

        // TcpCore takes readQueue before writeQueue in its parameter list.
        tcpCore = new TcpCore(mSocket, readQueue, writeQueue, heartClient);
        dispatcher = new ReceiveDispatcher(readQueue);
        mPresenter = new TcpPresenter(this, tcpCore, mHandler);

        tcpCore.start();
        dispatcher.start();
        mPresenter.subscribe();

        LogUtils.d(TAG, "test ANR TcpService onCreate() finish :" + Thread.currentThread().getName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d(TAG, "test ANR TcpService onStartCommand:" + Thread.currentThread().getName());
        // START_STICKY asks the system to recreate the service if it is killed, and onCreate then
        // rebuilds the whole stack.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All of these steps run on the main thread, so no handler message can run between them.
        // removeCallbacksAndMessages(null) drops any pending delayed DISABLE or ENABLE.
        tcpCore.quit();
        dispatcher.quit();
        mSubscriptions.clear();
        mPresenter.unsubscribe();
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(connectChangeReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.d(TAG, "test ANR TcpService onBind:" + Thread.currentThread().getName());
        return null;
    }

    class ConnectionChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "test ANR TcpService ConnectionChangeReceiver:" + Thread.currentThread().getName());
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = manager.getActiveNetworkInfo();
            LogUtils.d(TAG+"_R1_Tcp", "appIsInBackgroud:" + MyApplication.getInstance().isAppInBackground() + ",network changed: " + (activeInfo == null ? "" : activeInfo.toString()));
            // Example: foreground with a connected network turns auto-connect on, while being
            // backgrounded or having no active network (activeInfo null) turns it off. This sets
            // only auto-connect; enabling and disabling come from the handler.
            if (!MyApplication.getInstance().isAppInBackground() && activeInfo != null && activeInfo.isConnected()) {
                tcpCore.setAutoConnect(true);
            } else {
                tcpCore.setAutoConnect(false);
            }
            LogUtils.d(TAG, "test ANR TcpService ConnectionChangeReceiver finish :" + Thread.currentThread().getName());
        }
    }

    /**
     * Built with the no-argument constructor during service construction, so it is bound to the
     * main thread's looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                RxBus.getDefault().post(new TcpPing());
            } else if (msg.what == DISABLE) {
                LogUtils.d(TAG+"_R1_Tcp","handleMessage DISABLE");
                // Returns at once, because TcpCore applies setEnable on a new thread.
                tcpCore.setEnable(false);
            } else if (msg.what == ENABLE) {
                LogUtils.d(TAG+"_R1_Tcp","handleMessage ENABLE");
                tcpCore.setEnable(true);
            }
        }
    };
}
