/*
 * Wraps each OkHttp call so that a failure is classified before it propagates. If the device still
 * reports a network connection, IO-type failures are counted through DNSProtectUtils; if not, the
 * user sees a no-network toast. Every failure also sends a trace ping and is rethrown unchanged,
 * and successful responses pass through untouched.
 */
package com.evrovan.teemo.r1.http.interceptor;

import com.evrovan.teemo.r1.bean.datasource.TraceBean;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.DNSProtectUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.NetWorkUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DNSProtectInterceptor implements Interceptor {


    private static final String TAG = DNSProtectInterceptor.class.getSimpleName();

    public static DNSProtectInterceptor newInstance() {
        return new DNSProtectInterceptor();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        try {
            // Only exceptions from this proceed call are handled; the request itself is never
            // altered.
            response = chain.proceed(request);
        } catch (Exception e) {
            // UnknownHostException and SocketException are both IOExceptions, so they must be
            // tested before the generic IOException branch, or their own handling would never run.
            if (e instanceof UnknownHostException) {
                // UnKnownHostException -> 网络未连接或者DNS解析结果为空或者DNS被劫持
                if (NetWorkUtils.hasNetWork()) {
                    LogUtils.d(TAG + "_Http_TimeOut", "whole http url occur UnknownHostException ! Thread:" + Thread.currentThread().getName());
                    //网络已经连接则增加DNS失败次数
                    DNSProtectUtils.addHttpsConnectedFailTimes();
                } else {
                    ViewUtils.showToast("网络未连接，请检查网络设置");
                    LogUtils.d(TAG + "_Http_TimeOut", "whole http url occur UnknownHostException ! Thread:" + Thread.currentThread().getName());
                }
            } else if (e instanceof SocketException) {
                //For example: java.net.SocketException: connection abort
                if (NetWorkUtils.hasNetWork()) {
                    LogUtils.d(TAG + "_Http_TimeOut", "whole http url occur SocketException :" + e.getLocalizedMessage());
                    //网络已经连接则增加DNS失败次数
                    DNSProtectUtils.addHttpsConnectedFailTimes();
                } else {
                    ViewUtils.showToast("网络未连接，请检查网络设置");
                }
            } else if (e instanceof IOException) {
                if (NetWorkUtils.hasNetWork()) {
                    LogUtils.d(TAG + "_Http_TimeOut", "whole http url occur IOException :" + request.url() + ",excpetion:" + e.getLocalizedMessage());
                    //网络已经连接则增加DNS失败次数
                    DNSProtectUtils.addHttpsConnectedFailTimes();
                } else {
                    ViewUtils.showToast("网络未连接，请检查网络设置");
                }
                LogUtils.d(TAG + "_Http_TimeOut", "whole http url occur IOException :" + request.url() + ",excpetion:" + e.getLocalizedMessage());
            } else {
                // Exceptions that are not IOExceptions are never counted as connection failures;
                // at most the no-network toast is shown.
                if (!NetWorkUtils.hasNetWork())
                    ViewUtils.showToast("网络未连接，请检查网络设置");
            }
            // Runs for every caught exception whatever its type, reporting its message with the
            // fixed values "-1", "-1".
            TraceBean trace = TraceBean.createExceptionBean("-1","-1","DNSProtectInterceptor:" + e.getMessage());
            TraceManager.getInstance().sendPing(trace);
            // Rethrowing the same object keeps its type and stack, so callers see exactly what the
            // chain threw.
            throw e;
        }

        return response;
    }
}
