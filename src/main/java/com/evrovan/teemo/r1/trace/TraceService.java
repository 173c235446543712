/*
 * Uploads trace beans in the background. onStartCommand pushes each incoming bean onto a blocking
 * queue, and a single worker thread takes beans in order and posts them through RequestService.
 * Connectivity broadcasts stop the worker when the network drops and start a new one when it
 * returns, and the queue holds pending beans in between. Failed requests are re-queued from the
 * main-thread handler after a delay that grows with each attempt. The receiver, the handler
 * callbacks and the worker all share workerQuit, the static workerThread and the queue.
 */
package com.evrovan.teemo.r1.trace;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.PingResultBean;
import com.evrovan.teemo.r1.bean.datasource.TraceBean;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.PhoneUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.UUIDUtils;
import com.evrovan.teemo.r1.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TraceService extends Service {
    private static final String TAG = TraceService.class.getSimpleName();
    private static final String PARM_TAG = "_Param";
    private static Thread workerThread;
    /**
     * Unbounded queue shared by onStartCommand, the retry path and the worker; beans wait here
     * while no worker is running.
     */
    private LinkedBlockingQueue<TraceBean> traceQueue = new LinkedBlockingQueue<TraceBean>();
    /**
     * The worker reads this only after an interrupt: true ends its loop, false makes it go back to
     * waiting on the queue.
     */
    private boolean workerQuit = false;
    /**
     * Services are constructed on the main thread, so this handler runs the retry delays on the
     * main looper.
     */
    private Handler mHandler = new Handler();
    private ConnectionChangeReceiver connectChangeReceiver;
    private Object lock;

    public void send2Server(final TraceBean bean) {
        if (bean != null) {
            final HashMap<String, String> params = new HashMap<>();
            // A null sessionId is replaced with an empty string so the parameter is always sent.
            if (bean.sessionId == null) {
                bean.sessionId = "";
            }
            params.put("sessionId", bean.sessionId);
            params.put("page", bean.page);
            params.put("op", bean.op);
            params.put("tag", bean.tag);
            if (bean.ext != null) {
                String ext = JsonUtils.toJson(bean.ext);
                params.put("ext", ext);
            }
            // This is logged before the user and device fields are added, so the debug log shows
            // only the trace-specific values.
            String log = "params:" + params.toString() + "\n\n\n";
            LogUtils.d(TAG + PARM_TAG, log);
            params.put("user_id", "" + LoginRepository.getInstance().getUserId());
            String device = android.os.Build.MODEL;
            if (!Utils.isEmpty(device)) {
                // Spaces are stripped from the model name, so "AB 12" becomes "AB12".
                device = device.replaceAll(" ", "");
            }
            params.put("platform", device);
            params.put("os_version", android.os.Build.VERSION.RELEASE);
            String channelId = "0";
            params.put("channel_id", channelId);
            params.put("app_build", Utils.getVersion());
            String manufacturer = android.os.Build.MANUFACTURER;
            if (!Utils.isEmpty(manufacturer)) {
                params.put("manufacturer", manufacturer);
            }
            String romVerson = PhoneUtils.RomVersionEnum.getRomVersionName();
            if (StringUtils.isNotBlank(romVerson)) {
                params.put("rom_version", romVerson);
            }
            params.put("uuid", UUIDUtils.getDeviceId());
            RequestService requestService = getRequestService();
            if (requestService != null) {
                // The request runs on the IO scheduler and results arrive on the main thread,
                // which is also mHandler's thread, so retries are scheduled from there.
                requestService.sendPing(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<PingResultBean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                String log = "Test Ping";
                                log += "_failed: " + params.toString();
                                log += "\n\n\n";
                                LogUtils.e(TAG, log, e);
                                // Only transport errors retry; a response with a non-200 code is
                                // logged in onNext and then dropped.
                                reAddFailedTraceBean(bean);
                            }

                            @Override
                            public void onNext(PingResultBean pingResult) {
                                String log = "Test Ping";
                                if (pingResult.code == 200) {
                                    log += "_success: code:" + pingResult.code + " " + params.toString();
                                } else {
                                    log += "_failed: code:" + pingResult.code + " " + params.toString();
                                }
                                log += "\n\n\n";
                                LogUtils.d(TAG, log);
                            }
                        });
            } else {
                // With no RequestService the bean is logged and dropped without a retry.
                LogUtils.d(TAG, "Test Ping_ requestService was null,send Ping Failed!");
            }
        }

    }

    /**
     * Schedules a retry with a linear back-off: the delay in ms is trySendTimes × 1000, taken
     * before the increment. Starting from 0, the first retry runs at once, the second waits 1 s
     * and the twentieth waits 19 s; once trySendTimes reaches 20 the bean is discarded.
     */
    public void reAddFailedTraceBean(final TraceBean traceBean) {
        LogUtils.d(TAG, "reAddFailedTraceBean after:" + traceBean.trySendTimes + "s,:" + traceBean.toString());
        if (traceBean.trySendTimes < 20) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The count is incremented on the main thread just before re-queueing, so the
                    // next failure sees how many retries have already been made.
                    traceBean.trySendTimes++;
                    reSend(traceBean);
                }
            }, traceBean.trySendTimes * 1000);
        }
    }

    public void reSend(TraceBean traceBean) {
        try {
            // put blocks only when the queue is full; this queue has no capacity bound, so it
            // returns at once.
            traceQueue.put(traceBean);
            LogUtils.d(TAG, "reAddFailedTraceBean:" + traceBean.toString() + ",thread:" + Thread.currentThread().getName());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "reAddFailedTraceBean exception", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "onCreate() traceService_start 打点服务启动");
        // The worker starts right away so beans from the first onStartCommand are consumed before
        // any connectivity broadcast arrives.
        startWorkingThread();
        registerReceiver();
    }

    public void registerReceiver() {
        LogUtils.d(TAG, "registerReceiver ~ ");
        connectChangeReceiver = new ConnectionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectChangeReceiver, intentFilter);
    }

    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            LogUtils.d(TAG + "_R1_Tcp", "network changed: " + (networkInfo == null ? "" : networkInfo.toString()));

            if (networkInfo != null && networkInfo.isConnected()) {
                // A new worker is started only when the previous one was told to quit or never
                // existed, so two workers never take from the same queue through this path.
                if (workerQuit == true || workerThread == null) {
                    LogUtils.d(TAG, "network available,workerThread current stopped ,now restart it!");
                    startWorkingThread();
                } else {
                    LogUtils.d(TAG, "network available,workerThread current is working ,no need to restart it!");
                }
            } else {
                LogUtils.d(TAG, "network not available,now stop workerThread!");
                // Stopping on disconnect leaves queued beans in place; they are sent after the
                // next connect restarts the worker.
                quitThead();
            }
        }
    }

    public void startWorkingThread() {
        LogUtils.d(TAG, "startWorkingThread");
        // The flag is cleared before the thread starts, so an earlier quit request cannot end the
        // new loop.
        workerQuit = false;
        workerThread = new Thread(workRunnable);
        workerThread.start();
    }

    public void quitThead() {
        LogUtils.d(TAG, "quitThead");
        // The flag must be set before interrupt, because the worker decides whether to exit by
        // reading it in its InterruptedException handler.
        workerQuit = true;
        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }
    }

    private Runnable workRunnable = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    {// take() blocks until a bean is queued
                        // send2Server only starts an asynchronous request, so the worker moves on
                        // to the next bean without waiting for a response.
                        TraceBean traceBean = traceQueue.take();
                        LogUtils.d(TAG, "workRunnable take traceBean:" + traceBean.op + ",current traceQueue.size:" + traceQueue.size() + ",thread:" + Thread.currentThread().getName());
                        send2Server(traceBean);
                    }
                } catch (InterruptedException e) {
                    LogUtils.e(TAG, "workRunnable interrupted", e);
                    // An interrupt while workerQuit is false is ignored, and the loop goes back to
                    // take().
                    if (workerQuit) {
                        break;
                    }
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int stratId) {
        // A sticky restart can deliver a null intent; then nothing is queued and only the worker
        // check runs.
        if (intent != null) {
            TraceBean traceBean = (TraceBean) intent.getSerializableExtra("TRACE_BEAN");
            addTraceBean2Task(traceBean);
        }
        // Restarts the worker only if a disconnect stopped it and the network is now up; a running
        // worker is left alone.
        if (currentHasNetWork() && isWorkTheadStoped()) {
            startWorkingThread();
        }
        LogUtils.d(TAG, "onStartCommand currentHasNetWork:" + currentHasNetWork() + ",isWorkTheadStoped:" + isWorkTheadStoped() + ",intent:" + intent + ",flags:" + flags + ",stratId:" + stratId);
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance starts with an empty in-memory queue.
        return START_STICKY;
    }

    public boolean currentHasNetWork() {
        long start = System.currentTimeMillis();
        boolean isConnectIng = false;
        ConnectivityManager conManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            isConnectIng = true;
        }
        long end = System.currentTimeMillis();
        LogUtils.d(TAG, "currentHasNetWork speed time:" + (end - start));
        return isConnectIng;
    }

    public boolean isWorkTheadStoped() {
        return workerQuit;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(connectChangeReceiver);
        LogUtils.d(TAG, "onDestroy - unregisterReceiver(connectChangeReceiver)");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void addTraceBean2Task(TraceBean traceBean) {
        // On this unbounded queue add never fails for lack of capacity; a null bean makes it throw
        // NullPointerException.
        traceQueue.add(traceBean);

        LogUtils.d(TAG, "test ANR addTraceBean2Task:" + traceBean.op + ",traceQueue currentSize:" + traceQueue.size() + ",thread:" + Thread.currentThread().getName());
    }

    /**
     * Returns null when HttpManager has no default instance; send2Server then drops the bean.
     */
    public RequestService getRequestService() {
        HttpManager httpManager = HttpManager.getDefaultInstance();
        return httpManager != null ? httpManager.getDefaultService() : null;
    }


}
