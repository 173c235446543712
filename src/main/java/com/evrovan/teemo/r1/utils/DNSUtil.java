/*
 * Counts TCP and HTTPS connection failures and, once a counter exceeds Constants.dnsFailMaxTimes,
 * asks a fixed failover server for a replacement address. Type code 0 means TCP and 2 means HTTPS
 * throughout. A per-type reserving flag keeps at most one lookup in flight for each type. A parsed
 * reply resets that type's counter, stores the new IP, port and a timestamp in shared preferences,
 * rewrites the static fields in URLs and calls URLs.updateUrl.
 */
package com.evrovan.teemo.r1.utils;

import android.content.Context;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.social.bean.ConfigInfoBean;
import com.evrovan.teemo.r1.bean.social.httptmp.URLs;
import com.evrovan.teemo.r1.bean.social.httptmp.http.AsyncHttpClient;
import com.evrovan.teemo.r1.bean.social.httptmp.http.FailOverServerHttpResponseHandler;
import com.evrovan.teemo.r1.bean.social.httptmp.http.RequestParams;
import com.evrovan.teemo.r1.constants.Constants;

import org.json.JSONObject;

public class DNSUtil {
    /**
     * Failure counters, reset only by the clear methods, which the success callback also calls.
     */
    private static int tcpFailTimes = 0;
    private static int httpsFailTimes = 0;
    private static AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * True while a lookup of that type is outstanding; initReserving sets it back to false after
     * success or failure.
     */
    private static boolean tcpReserving = false;
    private static boolean httpsReserving = false;
    private static SharePreferenceUtils sharePrefUtils = SharePreferenceUtils.getInstance();

    private static String getUrl () {
        return "https://" + URLs.FAIL_OVER_IP + ":" + URLs.FAIL_OVER_PORT + "/failover/server.do";
    }

    public static void startFailOverTCP() {
        String url = getUrl();
        getReserveConfigInfo(MyApplication.getInstance(), url, 0);
    }

    public static void startFailOverHttps() {
        String url = getUrl();
        getReserveConfigInfo(MyApplication.getInstance(), url, 2);
    }

    /**
     * With dnsFailMaxTimes of 3, the fourth failure starts a lookup and every later failure tries
     * again until the counter is cleared; while a lookup is in flight those extra calls return
     * early.
     */
    public static void addTCPConnectedFailTimes() {
        tcpFailTimes++;
        if (tcpFailTimes > Constants.dnsFailMaxTimes)
            startFailOverTCP();
    }

    public static void addHttpsConnectedFailTimes() {
        httpsFailTimes++;
        if (httpsFailTimes > Constants.dnsFailMaxTimes)
            startFailOverHttps();
    }

    public static void clearTCPConnectedFailTimes() {
        tcpFailTimes = 0;
    }
    public static void clearHttpsConnectedFailTimes() {
        httpsFailTimes = 0;
    }

    /**
     * Returns at once if a lookup for this type is already running, so repeated failures don't
     * stack requests. A type other than 0 or 2 skips the guard, and its reply updates nothing.
     */
    private static void getReserveConfigInfo(Context context, String url, final int type) {
        if (type == 0) {
            if (tcpReserving)
                return;
            tcpReserving = true;
        } else if (type == 2) {
            if (httpsReserving)
                return;
            httpsReserving = true;
        }
        RequestParams params = new RequestParams();
        params.put("device", "android");
        httpClient.get(url, params, new FailOverServerHttpResponseHandler() {

            @Override
            public void onSuccess(JSONObject response) {

                try {
                    ConfigInfoBean cib = parseFailOverServerData(response);
                    // A null bean leaves the failure counter unchanged, so the next reported
                    // failure starts another lookup.
                    if (cib != null) {
                        if(type == 0) {
                            clearTCPConnectedFailTimes();
                            // Both IP and port must be non-empty. If the port is not numeric,
                            // parseInt throws after the IP is already stored and applied, the
                            // catch below swallows it, and the timestamp and updateUrl steps are
                            // skipped.
                            if (!Utils.isEmpty(cib.getTcp_ip()) && !Utils.isEmpty(cib.getTcp_port())) {
                                sharePrefUtils.setStringSP("reserve_tcp_ip", cib.getTcp_ip());
                                URLs.TCP_ADDRESS = cib.getTcp_ip();
                                sharePrefUtils.setStringSP("reserve_tcp_port", cib.getTcp_port());
                                URLs.TCP_PORT = Integer.parseInt(cib.getTcp_port());
                                sharePrefUtils.setLongSP("reserve_tcp_stamp", System.currentTimeMillis());
                                URLs.updateUrl();
                            }
                        } else if (type == 2) {
                            clearHttpsConnectedFailTimes();
                            if (!Utils.isEmpty(cib.getHttps_port()) && !Utils.isEmpty(cib.getHttps_ip())) {
                                sharePrefUtils.setStringSP("reserve_https_port", cib.getHttps_port());
                                URLs.HTTPS_PORT = Integer.parseInt(cib.getHttps_port());
                                sharePrefUtils.setStringSP("reserve_https_ip", cib.getHttps_ip());
                                URLs.DOMAINS_NAME = "https://" + cib.getHttps_ip() + ":" + URLs.HTTPS_PORT;
                                sharePrefUtils.setLongSP("reserve_https_stamp", System.currentTimeMillis());
                                URLs.updateUrl();
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Reached whatever the parse did, since the catch takes every Exception, so the
                // reserving flag is always released.
                initReserving(type);
            }

            @Override
            public void onFailure(Throwable e, String content) {
                initReserving(type);
            }
        });
    }

    private static void initReserving(int type) {
        if (type == 0) {
            tcpReserving = false;
        } else if (type == 2) {
            httpsReserving = false;
        }
    }

}
