/*
 * Supplies the thread name, cache name and upload path that the shared EventReporter logic uses
 * for realtime events.
 */
package com.evrovan.plus.report;

import android.content.Context;

/**
 * The reporter for event counts, active times and custom events, which SessionTracker flushes
 * right after each report; it keeps its own cache and thread.
 */
public class RealtimeEventReporter extends EventReporter {

    private static RealtimeEventReporter instance;

    private RealtimeEventReporter(Context context) {
        super(context);
    }

    /**
     * One instance per process; the context of the first call is the one handed to EventReporter,
     * and later contexts are ignored.
     */
    public static synchronized RealtimeEventReporter getInstance(Context context) {
        if (instance == null) {
            instance = new RealtimeEventReporter(context);
        }
        return instance;
    }

    @Override
    protected String getThreadName() {
        return "RTEventReportThread";
    }

    @Override
    protected String getCacheName() {
        return "rt_event_cache";
    }

    @Override
    protected String getUrlPath() {
        return "/api/v1/rtevent";
    }
}
