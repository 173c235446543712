/*
 * Static state shared by the HTTP manager subclasses: one Gson instance, the application context,
 * an asynchronous client, and a synchronous client whose onRequestFailed override returns null.
 */
package com.evrovan.teemo.r1.data.source.remote.data.social.httptmp;

import android.content.Context;

import com.google.gson.Gson;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.data.source.remote.data.social.httptmp.http.AsyncHttpClient;
import com.evrovan.teemo.r1.data.source.remote.data.social.httptmp.http.SyncHttpClient;

public class BaseHttpManager {


    public static Gson gson = new Gson();
    /**
     * Ten seconds, in milliseconds.
     */
    public static final int TIME_OUT = 10 * 1000;
    public static final String CHARSET = "utf-8";
    public static Context context = MyApplication.getInstance();

    public static AsyncHttpClient httpClient = new AsyncHttpClient();
    public static AsyncHttpClient syncHttpClient = new SyncHttpClient(){
        @Override
        public String onRequestFailed(Throwable error, String content) {
            return null;
        }
    };


}
