/*
 * Wraps one screen wake lock that is built from the application context when the shared instance
 * is created. acquire and release both check isHeld first, so repeated calls to either one only
 * log.
 */
package com.evrovan.teemo.r1.manager;

import android.content.Context;
import android.os.PowerManager;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.utils.LogUtils;

/**
 * 描述：调用PowerManager.WakeLock API唤醒设备，点亮屏幕
 *
 */
public class WakeManager {

    private static final String TAG = WakeManager.class.getSimpleName();

    private static final WakeManager instance = new WakeManager();

    private PowerManager powerManager = null;

    private PowerManager.WakeLock wakeLock = null;

    public static WakeManager getInstance() {
        return instance;
    }

    private WakeManager() {
        powerManager = (PowerManager)MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        // The flags ask for a bright screen, turn the screen on when the lock is acquired, and
        // keep it on briefly after release.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "");
    }

    public void acquire(){

        if(!wakeLock.isHeld()){
            LogUtils.d(TAG, "当前未持有wakeLock，咬住wakelock,点亮屏幕");
            // Acquired without a timeout, so the screen stays on until release is called.
            wakeLock.acquire();
        }else{
            LogUtils.d(TAG, "已持有wakeLock，无需 点亮屏幕");
        }
    }

    public void release(){
        if(wakeLock.isHeld()){
            LogUtils.d(TAG, "释放wakelock, 熄灭屏幕");
            wakeLock.release();
        }else{
            LogUtils.d(TAG, "当前未持有wakelock, 无需 熄灭屏幕");
        }
    }
}
