/*
 * Fetches backup TCP and HTTPS server addresses from the fail-over host named in HostConfig and
 * saves them through CacheVariableUtils. startFailOverTCP and startFailOverHttps both call
 * getReserveConfigInfo with a type; the request runs on the io scheduler and the result is
 * delivered on the main thread. On success the counter for that type is reset to 0 and, when host
 * and port are both non-blank, the host, port and current time are saved. The failure counters are
 * static, process-wide ints that callers increment and clear.
 */
package com.evrovan.teemo.r1.utils;

import com.evrovan.teemo.r1.bean.datasource.FailOverConfig;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.http.config.HostConfig;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DNSProtectUtils {

    private static final String TAG = DNSProtectUtils.class.getSimpleName();
    /**
     * Reloads HostConfig on every call and joins https, the fail-over host and its port into the
     * base URL for the request.
     */
    private static String getBaseUrl() {
        HostConfig hostConfig = HostConfigUtils.loadHostConfig();
        String baseUrl = "https://" + hostConfig.getFailOver().getHost() + ":" +hostConfig.getFailOver().getPort();
        LogUtils.d(TAG + "_R1_Tcp", "test dns baseUrl:" + baseUrl);
        return baseUrl;
    }

    /**
     * Raised by the add methods, reset to 0 by the clear methods or by a successful fetch of the
     * matching type; here they are only logged next to Constants.dnsFailMaxTimes.
     */
    private static int tcpFailTimes = 0;
    private static int httpsFailTimes = 0;

    // 是否正在请求备用方案，true:请求中
    private static boolean tcpReserving = false;
    private static boolean httpsReserving = false;


    /*拉取TCP的DNS故障转移备用地址*/
    public static void startFailOverTCP(){
        getReserveConfigInfo(FailOverType.TCP);

    }

    /*拉取Https的DNS故障转移备用地址*/
    public static void startFailOverHttps(){
        getReserveConfigInfo(FailOverType.HTTP);
    }

    public static void addTCPConnectedFailTimes() {
        tcpFailTimes++;

        LogUtils.d(TAG, "test dns - tcpFailTimes:" + tcpFailTimes + ",dnsFailMaxTimes:" + Constants.dnsFailMaxTimes);
    }

    public static void addHttpsConnectedFailTimes(){
        httpsFailTimes++;

        LogUtils.d(TAG, "test dns - httpsFailTimes:" + httpsFailTimes + ",dnsFailMaxTimes:" + Constants.dnsFailMaxTimes);
    }

    public static void clearTCPConnectedFailTimes() {
        tcpFailTimes = 0;
    }

    public static void clearHttpsConnectedFailTimes(){
        httpsFailTimes = 0;
    }


    private static void resetReserving(FailOverType type) {
        if (type == FailOverType.TCP) {
            tcpReserving = false;
        } else if (type == FailOverType.HTTP) {
            httpsReserving = false;
        }
    }


    /**
     * The response carries both https and tcps entries, but only the one matching type is saved.
     */
    public static void getReserveConfigInfo(final FailOverType type){
        HttpManager
                .newRawHttpManager(getBaseUrl())
                .getDefaultService()
                .getFailOverIps()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<HttpResult<FailOverConfig>, FailOverConfig>() {
                    // Runs after observeOn, so this unwrapping of HttpResult into its data happens
                    // on the main thread.
                    @Override
                    public FailOverConfig call(HttpResult<FailOverConfig> configInfoHttpResult) {
                        FailOverConfig config = configInfoHttpResult.getData();
                        return config;
                    }
                })
                .subscribe(new Subscriber<FailOverConfig>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtils.d(TAG + "_R1_Tcp", e.getMessage());
                    }

                    @Override
                    public void onNext(FailOverConfig configInfo) {
                        if (type == FailOverType.HTTP) {
                            // Cleared on any successful response, even when host or port turn out
                            // blank and nothing is saved.
                            clearHttpsConnectedFailTimes();

                            // Host and port are saved only as a pair, and the stamp is written
                            // after them with System.currentTimeMillis at save time.
                            if (!StringUtils.isBlank(configInfo.server.https.host) && !StringUtils.isBlank(configInfo.server.https.port)) {
                                CacheVariableUtils.getInstance().saveFailOver_Http_Ip(configInfo.server.https.host);
                                CacheVariableUtils.getInstance().saveFailOver_Http_Port(configInfo.server.https.port);
                                CacheVariableUtils.getInstance().saveFailOver_Http_Stamp(System.currentTimeMillis());
                                LogUtils.d(TAG + "_R1_Tcp", "test dns https 检查备用方案是否生效|" + configInfo.server.https.host + "|" + configInfo.server.https.port);
                            }
                        }
                        // A separate check rather than else-if, but the type is exactly one
                        // constant, so only one branch runs per response.
                        if (type == FailOverType.TCP) {
                            clearTCPConnectedFailTimes();
                            if (!StringUtils.isBlank(configInfo.server.tcps.host) && !StringUtils.isBlank(configInfo.server.tcps.port)) {
                                CacheVariableUtils.getInstance().saveFailOver_Tcp_Ip(configInfo.server.tcps.host);
                                CacheVariableUtils.getInstance().saveFailOver_Tcp_Port(configInfo.server.tcps.port);
                                CacheVariableUtils.getInstance().saveFailOver_Tcp_Stamp(System.currentTimeMillis());
                                LogUtils.d(TAG + "_R1_Tcp", "test dns tcp 检查备用方案是否生效|" + configInfo.server.tcps.host + "|" + configInfo.server.tcps.port);
                            }
                        }
                    }
                });
    }

    /**
     * Each constant carries an int exposed by getValue (TCP 1, HTTP 2); comparisons in this class
     * use the constants themselves.
     */
    public enum FailOverType {
        TCP(1),
        HTTP(2);

        int value;
        FailOverType(int val)
        {
            value = val;
        }
        public int getValue() { return value; }
    }
}
