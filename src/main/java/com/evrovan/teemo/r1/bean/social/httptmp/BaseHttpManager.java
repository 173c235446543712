/*
 * Holds static objects that the social HTTP helpers share: one Gson, the application Context, a
 * charset name, a timeout value and two HTTP clients. Subclasses reach them without creating an
 * instance.
 */
package com.evrovan.teemo.r1.bean.social.httptmp;

import android.content.Context;

import com.google.gson.Gson;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.social.httptmp.http.AsyncHttpClient;
import com.evrovan.teemo.r1.bean.social.httptmp.http.SyncHttpClient;

public class BaseHttpManager {
    public static Gson gson = new Gson();
    public static final String CHARSET = "utf-8";
    public static Context context = MyApplication.getInstance();
    public static AsyncHttpClient httpClient = new AsyncHttpClient();
    public final static int TIME_OUT = 10 * 1000;

    /**
     * Declared as AsyncHttpClient but holds a SyncHttpClient subclass whose onRequestFailed
     * returns null for every failure.
     */
    public static AsyncHttpClient syncHttpClient = new SyncHttpClient() {
        @Override
        public String onRequestFailed(Throwable error, String content) {
            return null;
        }
    };
}
