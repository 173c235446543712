/*
 * Process-wide singleton that packs page, operation and tag values into a TraceBean and hands it
 * to TraceService through a started-service intent, so callers never touch the upload queue
 * directly; it also exposes the default RequestService from HttpManager.
 */
package com.evrovan.teemo.r1.trace;

import android.content.Intent;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.TraceBean;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

public class TraceManager {

    private static final String TAG = TraceManager.class.getSimpleName();
    private static final String PARM_TAG = "_Param";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static TraceManager instance = new TraceManager();

    public static TraceManager getInstance() {
        return instance;
    }

    private TraceManager() {
    }

    /**
     * 上传打点数据
     */
    public void sendPing(String page, String op, String tag) {
        TraceBean bean = new TraceBean();
        bean.page = page; //The page name
        bean.op = op; //Operation
        bean.tag = tag;
        sendPing(bean);
    }

    public void sendPing(TraceBean bean) {
        Intent intents = new Intent(MyApplication.getInstance(), TraceService.class);
        // The key must match the one onStartCommand reads back with getSerializableExtra.
        intents.putExtra("TRACE_BEAN", bean);
        MyApplication.getInstance().startService(intents);
    }

    public RequestService getRequestService() {
        HttpManager httpManager = HttpManager.getDefaultInstance();
        return httpManager != null ? httpManager.getDefaultService() : null;
    }

}
