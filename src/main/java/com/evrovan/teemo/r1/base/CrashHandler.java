/*
 * Puts itself in front of the process's default uncaught-exception handler. init records the
 * handler already installed and replaces it with this one. uncaughtException logs the crash
 * through LogUtils, then calls the recorded handler.
 */
package com.evrovan.teemo.r1.base;

import android.content.Context;

import com.evrovan.teemo.r1.utils.LogUtils;

/**
 * Default uncaught-exception handler: logs the crash, then hands it on to the handler that was
 * installed before it (normally the platform one, which ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping a repeated init keeps previousHandler from pointing at this handler, which
        // would make uncaughtException call itself without end.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // The try keeps a failure inside logging from stopping the crash from reaching the
            // previous handler.
            LogUtils.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        } catch (Throwable ignored) {
            // logging must not hide the original crash
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
