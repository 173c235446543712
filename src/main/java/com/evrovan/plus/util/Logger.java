/*
 * Thin wrappers that forward to android.util.Log at each level; String.valueOf makes a null
 * message print as "null".
 */
package com.evrovan.plus.util;

import android.util.Log;

/**
 * The SDK's logcat output.
 */
public class Logger {

    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * An exception the SDK caught and went on from.
     */
    public static void logException(String tag, String message, Throwable throwable) {
        // Logged at warning level with the stack trace, so recovered exceptions can be filtered
        // apart from error output.
        Log.w(tag, String.valueOf(message), throwable);
    }
}
