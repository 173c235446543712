/*
 * Thin wrapper over android.util.Log; String.valueOf turns a null message into the text null
 * before it reaches Log.
 */
package com.evrovan.passportsdk.util;

import android.util.Log;

import com.evrovan.passportsdk.PassportInternalConstant;

/**
 * The SDK's log: info and errors always go to logcat, debug lines only when
 * PassportInternalConstant.DEBUG is set.
 */
public class Logger {

    public static void d(String tag, String msg) {
        // Checked on each call, yet the caller has already built the message even when nothing is
        // logged.
        if (PassportInternalConstant.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
