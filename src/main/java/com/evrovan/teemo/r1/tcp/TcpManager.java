/*
 * Lazily created singleton that holds the TCP connection state as one of the int constants. Each
 * setTcpState call stores the value, posts a TcpState event on RxBus, copies it into
 * AppInfoUtils.tcpstate and logs it, so readers can either poll getTcpState or listen on the bus.
 */
package com.evrovan.teemo.r1.tcp;

import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.tcp.TcpState;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

public class TcpManager {

    private static final String TAG = TcpManager.class.getSimpleName();

    public static final int NOT_CONNECT = 0;
    public static final int CONNECTED = 1;
    public static final int CONNECTING = 2;
    public static final int CONNECT_ERROR = 3;
    public static final int UNKNOWN = -1;
    private static TcpManager INSTANCE = null;
    /**
     * Stays UNKNOWN until the first setTcpState call.
     */
    private int state = UNKNOWN;

    private TcpManager() {

    }

    public static TcpManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TcpManager();
        }
        return INSTANCE;
    }

    public int getTcpState() {
        return state;
    }

    /**
     * Posts an event even when the value is unchanged, so subscribers can see repeated states.
     */
    public void setTcpState(int state) {
        this.state = state;
        RxBus.getDefault().post(new TcpState(state));
        AppInfoUtils.tcpstate = state;
        LogUtils.d(TAG+"_R1_Tcp","update tcpState:"+state);
    }
}
