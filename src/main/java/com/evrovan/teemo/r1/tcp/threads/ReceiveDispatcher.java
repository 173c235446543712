/*
 * Consumes received frames from a shared blocking queue on its own thread and routes them by type.
 * Error frames are parsed as JSON and posted as a TcpError on the RxBus, and every other type goes
 * to TcpMessageProcessor. quit stops it by setting a flag and interrupting the thread blocked in
 * take.
 */
package com.evrovan.teemo.r1.tcp.threads;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bean.tcp.DataWrapper;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.tcp.TcpError;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.tcp.business.TcpMessageProcessor;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ReceiveDispatcher extends Thread {

    private static final String TAG = "tcp";

    /**
     * Read only when take is interrupted; an interrupt without this flag is ignored and the loop
     * keeps taking.
     */
    private boolean mQuit;
    /**
     * Shared with whoever built this thread; this thread only takes from it.
     */
    private final LinkedBlockingQueue<DataWrapper> readQueue;

    public ReceiveDispatcher(LinkedBlockingQueue<DataWrapper> readQueue) {
        this.readQueue = readQueue;
        this.setName("ReceiveDispatcher");
    }

    @Override
    public void run() {
        while (true) {
            DataWrapper dataWrapper;
            try {
                // take blocks until an item arrives. If quit's interrupt lands while a frame is
                // being handled, the thread's interrupted status stays set and the next take
                // throws at once, so the thread still returns.
                dataWrapper = readQueue.take();
                LogUtils.d(TAG+"_R1_Tcp","ReceiveDispatcher readQueue.take() currentSize:" + readQueue.size());
            } catch (InterruptedException e) {
                if (mQuit) {
                    return;
                } else {
                    continue;
                }
            }
            // Frames without a byte payload are dropped without logging.
            if (dataWrapper == null || dataWrapper.bytes == null){
                continue;
            }

            int type = dataWrapper.type;

            // type 0: 服务端返回的错误消息
            if (type == TcpConstants.ERROR) {
                // The bytes are decoded with the platform default charset. A body missing
                // error_code or type makes getInt throw, and the frame is dropped after the stack
                // trace.
                try {
                    byte[] bytes = dataWrapper.bytes;
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(new String(bytes));
                    int errorCode = jsonObject.getInt("error_code");
                    int errorType = jsonObject.getInt("type");
                    LogUtils.d(TAG+"_R1_Tcp","Tcp Error:" + jsonObject);
                    RxBus.getDefault().post(new TcpError(errorCode,errorType));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // Non-error frames are passed on together with their type, so the processor does its
            // own routing.
            TcpMessageProcessor.HandlerWithTcpMessage(dataWrapper,type);

        }
    }

    public void quit() {
        mQuit = true;
        interrupt();
    }
}
