/*
 * Singleton that owns the HuaweiApiClient with the push API. initHMSClient builds the client
 * around an Activity and connects. onConnected then requests the push token and push state on
 * worker threads, and onConnectionSuspended reconnects. onConnectionFailed asks the library to
 * show the user a resolution when the error allows it. The operations check the connection first
 * and, when it is down, only start a connect, so initHMSClient must run before anything but
 * doDisconnect touches client.
 */
package com.evrovan.teemo.hmslibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;

public class HMSWorker implements HuaweiApiClient.ConnectionCallbacks, HuaweiApiClient.OnConnectionFailedListener {

    public static final String TAG = HMSWorker.class.getSimpleName();

    /**
     * Request code handed to resolveError so the resolution result can be recognised when it
     * returns to the Activity.
     */
    public static final int REQUEST_HMS_RESOLVE_ERROR = 1000;

    /**
     * Created eagerly at class load, so getInstance never returns null; the field is public and
     * not final.
     */
    public static HMSWorker instance = new HMSWorker();

    private HuaweiApiClient client;

    /**
     * Kept after initHMSClient so onConnectionFailed has an Activity to host the resolution
     * screen.
     */
    private Activity mContext;

    public static HMSWorker getInstance() {
        return instance;
    }

    private HMSWorker() {
    }

    public void doConnect() {
        // Skips the call while a connect is in progress or already established.
        if (!client.isConnecting() && !client.isConnected()) {
            Log.i(TAG + HMSPushHelper.PUSH_TAG, "doConnect");
            client.connect();
        }
    }

    public void initHMSClient(Activity context) {
        Log.i(TAG + HMSPushHelper.PUSH_TAG, "hms:appID:"
                + context.getString(R.string.hms_appid));
        mContext = context;
        // Registers this instance for both connection outcomes; each call replaces any earlier
        // client and Activity.
        client = new HuaweiApiClient.Builder(mContext)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        client.connect();
    }

    public void doDisconnect() {
        if (client != null) {
            Log.i(TAG + HMSPushHelper.PUSH_TAG, "doDisconnect");
            client.disconnect();
        }
    }

    @Override
    public void onConnected() {
        // Token and push state are requested only once the connection is up, the state both calls
        // require.
        Log.i(TAG + HMSPushHelper.PUSH_TAG, "HuaweiApiClient 连接成功");

        // 获取token
        getTokenSync();
        // 获取push连接状态
        getPushStatus();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG + HMSPushHelper.PUSH_TAG, "HuaweiApiClient 连接断开");
        // A suspended connection is reopened at once, with no limit on retries.
        client.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.i(TAG + HMSPushHelper.PUSH_TAG, "HuaweiApiClient" + "连接失败，错误码：" + connectionResult.getErrorCode());
        // Only errors the user can fix lead to a resolution; all others are just logged.
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode())) {
            final int errorCode = connectionResult.getErrorCode();
            // Posted to the main looper so the resolution UI starts on the UI thread, whichever
            // thread delivers this callback.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    HuaweiApiAvailability.getInstance().resolveError(mContext, errorCode,
                            REQUEST_HMS_RESOLVE_ERROR);
                }
            });
        }
    }


    /**
     * 异步接口获取push token。
     */
    private void getTokenAsyn() {
        // When disconnected, the request is dropped, not queued; the connect started here leads to
        // onConnected, which calls getTokenSync rather than this method.
        if (!client.isConnected()) { // get token时，必须先连接华为移动服务
            Log.i(TAG + HMSPushHelper.PUSH_TAG, "获取token失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            Log.i(TAG + HMSPushHelper.PUSH_TAG, "异步接口获取push token");
            PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
            tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
                @Override
                public void onResult(TokenResult result) {
                    Log.i(TAG + HMSPushHelper.PUSH_TAG, "异步接口获取接口调用成功:" + result.getStatus() + "|" + result.getTokenRes().getToken());
                }
            });
        }
    }

    /**
     * 同步接口获取push token
     */
    private void getTokenSync() {
        if (!client.isConnected()) {
            Log.i(TAG + HMSPushHelper.PUSH_TAG, "获取token失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            // await blocks until the token result arrives, so the request runs on a new thread
            // instead of the caller's.
            new Thread() {
                @Override
                public void run() {
                    Log.i(TAG + HMSPushHelper.PUSH_TAG, "同步接口获取push token");

                    PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
                    TokenResult result = tokenResult.await();
                    // A return code of 0 is only logged as success; the token is not read or saved
                    // here.
                    if (result.getTokenRes().getRetCode() == 0) {
                        Log.i(TAG + HMSPushHelper.PUSH_TAG, "获取push token 成功，等待广播");
                    }
                }
            }.start();
        }

    }

    /**
     * 获取与push的连接状态
     */
    private void getPushStatus() {
        if (!client.isConnected()) {
            Log.i(TAG + HMSPushHelper.PUSH_TAG, "获取PUSH连接状态失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            new Thread() {
                @Override
                public void run() {
                    Log.i(TAG + HMSPushHelper.PUSH_TAG, "开始获取PUSH连接状态");
                    // Runs on its own thread, and the outcome of the call is not read here.
                    HuaweiPush.HuaweiPushApi.getPushState(client);
                }
            }.start();
        }
    }

    /**
     * 设置是否接收push消息。
     */
    private void setReceiveNormalMsg(boolean flag) {
        if (!client.isConnected()) {
            Log.i(TAG + HMSPushHelper.PUSH_TAG, "设置是否接收push消息失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            if (flag) {
                Log.i(TAG + HMSPushHelper.PUSH_TAG, "允许应用接收push消息");
            } else {
                Log.i(TAG + HMSPushHelper.PUSH_TAG, "禁止应用接收push消息");
            }
            // Passes the flag through unchanged: true allows normal push messages, false blocks
            // them.
            HuaweiPush.HuaweiPushApi.enableReceiveNormalMsg(client, flag);
        }
    }

    private void deleteToken() {
        if (!client.isConnected()) {
            Log.i(TAG + HMSPushHelper.PUSH_TAG, "注销token失败，原因：HuaweiApiClient未连接");
            client.connect();
        } else {
            new Thread() {
                @Override
                public void run() {
                }
            }.start();
        }
    }
}
