/*
 * Fetches app configuration from the server. The request describes the client by app version, a
 * fixed partner id, the platform and the OS release. A non-null result is cached locally before it
 * reaches the subscriber.
 */
package com.evrovan.teemo.r1.data.source.remote;

import android.os.Build;

import com.evrovan.teemo.r1.data.source.local.ConfigLocalSource;
import com.evrovan.teemo.r1.data.source.remote.data.ConfigInfo;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ConfigRemoteSource {

    private static final String TAG = ConfigRemoteSource.class.getSimpleName();

    public Observable<ConfigInfo> getConfigInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("app_version", AppInfoUtils.getVersion());
        // Fixed values: partner_id is always "0" and platform is always "android"; system_version
        // is the device's Android release string.
        params.put("partner_id", "0");
        params.put("platform", "android");
        params.put("system_version", Build.VERSION.RELEASE);

        return getRequestService().getConfig(params)
                .map(new Func1<HttpResult<ConfigInfo>, ConfigInfo>() {
                    @Override
                    public ConfigInfo call(HttpResult<ConfigInfo> configInfoHttpResult) {
                        // Unwraps the payload from the HttpResult; a null payload is passed
                        // downstream unchanged.
                        return configInfoHttpResult.getData();
                    }
                }).doOnNext(new Action1<ConfigInfo>() {
                    @Override
                    public void call(ConfigInfo configInfo) {
                        // doOnNext runs before the subscriber's onNext, so the config is already
                        // saved when the subscriber sees it. A null config skips the save.
                        if (configInfo != null) {
                            ConfigLocalSource configLocalSource = new ConfigLocalSource();
                            configLocalSource.saveConfigInfo(configInfo);
                            configLocalSource.getConfigBean();
                        }
                    }
                });
    }

    public RequestService getRequestService() {
        // Uses HttpManager.getSimpleDefaultService rather than the default instance's service used
        // by most other remote sources here.
        return HttpManager.getSimpleDefaultService();
    }
}
