/*
 * Queues Runnables onto one shared single-thread executor, wrapping each one so that whatever it
 * throws is caught and logged.
 */
package com.evrovan.plus.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's one background worker: tasks run one after another, in the order they were given, so
 * resume, pause and events are recorded in call order. A task that throws is logged and the next
 * one runs.
 */
public class TaskExecutor {
    private static final String TAG = TaskExecutor.class.getCanonicalName();

    /**
     * A unit of SDK work; override runTask (or run).
     */
    public static abstract class Task implements Runnable {

        public void run() {
            // run delegates to runTask, so a subclass that overrides only runTask works with
            // execute; the default runTask does nothing.
            runTask();
        }

        public void runTask() {
        }
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SogouPlusWorker");
            // Daemon, so the worker never keeps the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(final Runnable task) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    // Catching Throwable keeps an exception from leaving the worker thread, where
                    // it would reach the default uncaught-exception handler, which on Android
                    // usually ends the process.
                    Logger.error(TAG, "task failed", t);
                }
            }
        });
    }
}
