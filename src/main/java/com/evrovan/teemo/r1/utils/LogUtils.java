package com.evrovan.teemo.r1.utils;

import android.util.Log;

import org.apache.log4j.Logger;

/**
 * App-wide logging: every line goes to logcat and to the log4j logger named after the tag. Once
 * R1LogConfig.configureCommon() has run, log4j writes those lines to r1.log; before that log4j
 * has no appender and only logcat gets them.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
        Logger.getLogger(tag).debug(msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        Logger.getLogger(tag).info(msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        Logger.getLogger(tag).error(msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
        Logger.getLogger(tag).error(msg, tr);
    }
}
