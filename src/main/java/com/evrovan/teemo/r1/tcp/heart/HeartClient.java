/*
 * Drives the heartbeat. sendPing publishes a TcpPing on the RxBus, while updatePing and removePing
 * manage a delayed PING message on the supplied Handler, whose owner decides what happens when it
 * fires.
 */
package com.evrovan.teemo.r1.tcp.heart;

import android.os.Handler;

import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.tcp.TcpPing;

public class HeartClient {
    public static final int PING = 0x01;

    /**
     * Delay before PING fires: 3 × 60 × 1000 = 180000 ms, three minutes.
     */
    public static final int PING_TIME  = 3 * 60 * 1000;   //心跳定时

    private Handler mHandler;

    public HeartClient(Handler handler) {
        this.mHandler = handler;
    }

    public void sendPing() {
        RxBus.getDefault().post(new TcpPing());
    }

    public void updatePing() {
        // Removing first means each call restarts the three-minute countdown instead of adding
        // another pending PING.
        mHandler.removeMessages(PING);
        mHandler.sendEmptyMessageDelayed(PING, PING_TIME);
    }

    public void removePing() {
        mHandler.removeMessages(PING);
    }
}
