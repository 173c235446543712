// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.ilivesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMManager;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVVideoCtrl;

/**
 * Entry point of the SDK: keeps the app id given at init and the shared parts (IM manager, AV
 * context, video control).
 */
public class ILiveSDK {
    private static final ILiveSDK instance = new ILiveSDK();

    private final TIMManager timManager = new TIMManager();
    private final AVContext avContext = new AVContext();
    private final AVVideoCtrl avVideoCtrl = new AVVideoCtrl();
    private Context context;
    private int appId;
    private int accountType;
    private Handler mainHandler;

    public static ILiveSDK getInstance() {
        return instance;
    }

    public void initSdk(Context context, int appId, int accountType) {
        // Only the arguments are stored here, unlike the real SDK, whose initSdk also sets up its
        // IM and audio-video parts; nothing is started or checked in this stub.
        this.context = context;
        this.appId = appId;
        this.accountType = accountType;
    }

    /** The app id given to initSdk, 0 before it. */
    public int getAppId() {
        return appId;
    }

    public TIMManager getTIMManger() {
        return timManager;
    }

    public AVContext getAVContext() {
        return avContext;
    }

    public AVVideoCtrl getAvVideoCtrl() {
        return avVideoCtrl;
    }

    /** Runs the task on the main thread after delay milliseconds. */
    public synchronized void runOnMainThread(Runnable task, long delay) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(task, delay);
    }
}
