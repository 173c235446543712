/*
 * Sends stored exception events through the EventReporter base. It configures its own preference
 * key for the last report time, an hourly interval, the worker thread name, the cache directory
 * and the URL path. The payload is a JSON object holding the device info and the events list, and
 * readiness is passed on to the listener given to the first getInstance call.
 */
package com.evrovan.plus.report;

import android.content.Context;

import com.evrovan.plus.util.AppInfo;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.PrefsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExceptionReporter extends EventReporter {
    public interface ReportListener {
        public void onReady();
    }

    private static ExceptionReporter instance;

    public static synchronized ExceptionReporter getInstance(Context context, ReportListener listener) {
        if (instance == null) {
            instance = new ExceptionReporter(context, listener);
        }
        return instance;
    }

    private ReportListener listener;

    private ExceptionReporter(Context context, ReportListener listener) {
        super(context);
        this.listener = listener;

        // The last report time has a key of its own and is read back from preferences here, so the
        // hourly schedule carries across restarts; 3600000 ms is one hour.
        lastReportTimeKey = "last_report_time_ex";
        lastReportTime = PrefsUtil.getPrefs(context).getLong(lastReportTimeKey, 0);
        reportInterval = 3600000L;
    }

    @Override
    protected String buildPayload(List datas) {
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("device", AppInfo.getDeviceInfo(context));
        payload.put("events", datas);
        return JsonUtil.toJson(payload);
    }

    @Override
    void notifyListener() {
        listener.onReady();
    }

    public boolean shouldReport(long now) {
        // If the last report was at 1,000,000 ms, reporting is allowed once now exceeds 4,600,000
        // and a network is available. A never-reported value of 0 allows it at once when a network
        // is available.
        return (lastReportTime + reportInterval < now) && AppInfo.isNetworkAvailable(context);
    }

    @Override
    protected String getThreadName() {
        return "ExEventReportThread";
    }

    @Override
    protected String getCacheName() {
        return "ex_event_cache";
    }

    @Override
    protected String getUrlPath() {
        return "/api/v1/exception";
    }
}
