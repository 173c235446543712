/*
 * Keeps one TLS connection to the configured server alive on its own thread. Each loop pass waits
 * until auto-connect and enable are both set, connects, reports the outcome to ConnectCallback,
 * then hands the socket to a read with the given IReceive and ReadCallback. When connecting fails,
 * or the read ends or fails, the socket is reset and the loop starts over. setAutoConnect and
 * setEnable change the gating flags under the shared lock and notify the waiting thread, while
 * quit sets the stop flag and interrupts it. Each state change is mirrored to TcpManager through
 * setTcpState.
 */
package com.evrovan.teemo.r1.tcp.threads;

import android.os.PowerManager;

import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.tcp.ICallBack.ConnectCallback;
import com.evrovan.teemo.r1.tcp.ICallBack.ReadCallback;
import com.evrovan.teemo.r1.tcp.TcpManager;
import com.evrovan.teemo.r1.tcp.receive.IReceive;
import com.evrovan.teemo.r1.tcp.socket.ITcpSocket;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class ConnectThread extends Thread {

    private static final String TAG = ConnectThread.class.getSimpleName();

    /**
     * Checked at the top of every pass and after an interrupted gating wait; only quit sets it.
     */
    private boolean mQuit = false;

    /**
     * Counts connect attempts since the last successful connect, not counting the very first
     * attempt, and drives the long back-off.
     */
    private int failTime = 0;
    private static final long FAIL_WAIT_INTERVAL= 30000;     //拨号补偿间隔（毫秒）

    /**
     * Monitor for the auto-connect, enable and back-off waits; the setters call notifyAll on it so
     * a parked run loop resumes.
     */
    private final Object lock = new Object();
    private final ITcpSocket mSocket;
    private boolean isConnect = false;

    private IReceive mReceive;
    private ReadCallback mReadCallback;

    private long failWaitTime=0;

    /**
     * Starts false, so run parks on its first pass until setAutoConnect(true) is called.
     */
    private boolean isAutoConnect = false;

    private boolean isFirst = true;

    private boolean isEnable = true;

    private ConnectCallback mConnectCallback;

    /**
     * Reason codes for resetConnect; run itself passes only ERROR_CONNECT, ERROR_READ and
     * ERROR_READ_END, so the others come from callers of the public method.
     */
    public static final int ERROR_READ = 1;
    public static final int ERROR_WRITE = 2;
    public static final int ERROR_CONNECT = 3;
    public static final int ERROR_PING = 4;
    public static final int ERROR_READ_END = 5;

    public ConnectThread(ITcpSocket socket, ConnectCallback delivery, IReceive receive, ReadCallback readCallback) {
        mSocket = socket;
        mConnectCallback = delivery;
        this.mReceive = receive;
        this.mReadCallback = readCallback;
        this.setName("ConnectThread");
    }

    @Override
    public void run() {
        // 唤醒锁从未被申请，hasWakeLock 始终为 false
        PowerManager.WakeLock wakeLock = null;
        boolean hasWakeLock = false;

        while (!mQuit) {

            // The flag is checked outside the lock as a fast path and again inside it, so a
            // notifyAll sent between the two checks is not missed. An interrupt restarts the pass
            // unless quit was called.
            if (!isAutoConnect){
                try {
                    synchronized (lock) {
                        if (!isAutoConnect) {
                            lock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    if(mQuit)
                        return;
                    continue;
                }
            }
            if (!isEnable){
                try {
                    synchronized (lock) {
                        if (!isEnable) {
                            lock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                    if(mQuit)
                        return;
                    continue;
                }
            }
            setTcpState(0);
            boolean isExecption = false;
            boolean isDNSException = false;
            try {
                // Trace: the first pass leaves failTime at 0, and each later pass adds one until a
                // connect succeeds and clears it. The 12th consecutive attempt therefore sees 11
                // and waits before connecting.
                if (isFirst){
                    failTime = 0;
                    isFirst = false;
                }else{
                    failTime ++;
                }


                // The 10-minute wait is on lock, so setAutoConnect(true) or setEnable(true) ends
                // it early; below this threshold a failed attempt is retried with no delay.
                if(failTime > 10) {
                    LogUtils.d(TAG + "_R1_Tcp", "fail Time: " + failTime + " wait time: 600s");

                    try {
                        synchronized (lock) {
                            lock.wait(10*60*1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                setTcpState(2);
                LogUtils.d(TAG + "_R1_Tcp", "重新连接tcp...");
                mSocket.connectTls(TcpConstants.getIp(), TcpConstants.getPort(), 60000);

                // Reached only when connectTls returned without throwing, so both counters restart
                // from zero.
                failTime=0;

                failWaitTime=0;
            }
            catch (IOException e) {
                isExecption=true;
                // Any IOException passes the final instanceof test, so every IOException here is
                // reported through connectDNSFail.
                isDNSException = isDNSException(e);
                e.printStackTrace();
            }
            catch (CertificateException|NoSuchAlgorithmException|KeyStoreException|KeyManagementException e) {
                isExecption=true;
                e.printStackTrace();
            }
            catch (Exception e) {
                isExecption=true;
                e.printStackTrace();
            }finally {
                if (hasWakeLock){
                    wakeLock.release();
                    hasWakeLock = false;
                }
            }
            // After a failure the socket is reset and the loop goes straight to the next pass,
            // which repeats the gating checks before retrying.
            if (isExecption){
                setTcpState(3);
                isConnect = false;
                if (isDNSException) {
                    mConnectCallback.connectDNSFail();
                } else {
                    mConnectCallback.connectFail();
                }
                resetConnect(ERROR_CONNECT, "");
                continue;
            }
            setTcpState(1);
            mConnectCallback.connectSuccess();
            isConnect = true;
            //read
            boolean isReadException = false;
            String error = "";
            try {
                // An IOException from read is passed to the callback before the reset, while a
                // normal return is treated as end of stream.
                mSocket.read(mReceive, mReadCallback);
            } catch (IOException e) {
                isReadException=true;
                error = e.getMessage();
                mReadCallback.postIOError(e);
            }
            if (isReadException){
                resetConnect(ERROR_READ, "read error " + error);
                continue;
            }
            // read -1 end
            resetConnect(ERROR_READ_END, "read -1");
        }
    }

    private boolean isDNSException(IOException exception) {
        return (exception instanceof UnknownHostException
                || (exception.getMessage() != null && exception.getMessage().contains("unknown host"))
                || exception instanceof SocketException
                || exception instanceof IOException
        );
    }

    /**
     * Called by run after each failed connect or finished read, and public so other code can force
     * a reset. It disconnects and clears isConnect but leaves the gating flags unchanged.
     */
    public void resetConnect(int type, String errorMsg) {
        LogUtils.d(TAG + "_R1_Tcp", "resetConnect type:" + type + ",errorMsg:" + errorMsg);
        setTcpState(3);
        mSocket.disconnect();
        isConnect = false;
        if(type==ERROR_CONNECT)
            LogUtils.d(TAG + "_R1_Tcp","connect error "+errorMsg);
        else if(type==ERROR_WRITE)
            LogUtils.d(TAG + "_R1_Tcp","write error "+errorMsg);
        else if(type==ERROR_READ)
            LogUtils.d(TAG + "_R1_Tcp","read error "+errorMsg);
        else if(type==ERROR_PING)
            LogUtils.d(TAG + "_R1_Tcp",errorMsg);

    }

    /**
     * The interrupt wakes run from a gating wait, where mQuit makes it return.
     */
    public void quit() {
        mQuit = true;
        isConnect = false;
        interrupt();
    }

    /**
     * Setting false only changes the flag, and the run loop sees it at the start of its next pass
     * and parks there.
     */
    public void setAutoConnect(boolean isAutoConnect){
        synchronized (lock){
            this.isAutoConnect = isAutoConnect;
            if (isAutoConnect){
                lock.notifyAll();
            }
        }
    }


    /**
     * 设置是否可用
     * @param isEnable
     */
    public void setEnable(boolean isEnable) {
        // Disabling also disconnects the socket at once and clears isConnect, while enabling only
        // notifies, so run reconnects on its next pass.
        synchronized (lock) {
            this.isEnable = isEnable;
            if (isEnable){
                lock.notifyAll();
            }else{
                LogUtils.d(TAG + "_R1_Tcp", "setEnable false ");
                mSocket.disconnect();
                isConnect = false;
            }
        }
    }

    private void setTcpState(int state){
        LogUtils.d(TAG + "_R1_Tcp", " setTcpState:"+state);
        // The values run passes are 0 at the start of a pass, 2 just before connectTls, 1 after
        // success, and 3 on failure or reset.
        TcpManager.getInstance().setTcpState(state);
    }
}
