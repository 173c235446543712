/*
 * Starts and stops vibration through one system Vibrator that every call shares, fetched lazily
 * from the application context on first use.
 */
package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.os.Vibrator;

import com.evrovan.teemo.r1.base.MyApplication;

public class VibrateUtils {

    public static final String VIBRATE_STATE = "vibrate_state";
    public static final int VIBRATE_OFF = 0;
    public static final int VIBRATE_ON = 1;
    public static String TAG = "VibrateUtils";
    public static Vibrator vibrator;

    public static void start() {
        // Pattern entries alternate wait and vibrate times in ms, and repeat index 0 loops from
        // the start: no delay, buzz 1 s, pause 1 s, until stop() cancels it.
        long[] time = {0, 1000, 1000};
        start(time, 0);
        LogUtils.d(TAG, "开始震动");
    }

    public static void start(long[] time, int repeat) {
        getVibrator().vibrate(time, repeat);
    }

    public static void stop() {
        getVibrator().cancel();
        LogUtils.d(TAG, "结束震动");
    }

    public static Vibrator getVibrator() {
        if (vibrator == null) {
            vibrator = (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        }
        return vibrator;
    }
}
