/*
 * Fetches app configuration from the server using the app version, a fixed partner id, the
 * platform name and the OS release, then saves each result that is not null through
 * ConfigLocalSource before passing it on. The request carries no login token and goes through
 * HttpManager's simple default service.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import android.os.Build;

import com.evrovan.teemo.r1.bean.datasource.ConfigInfo;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.datasource.source.local.ConfigLocalSource;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class ConfigRemoteSource {

    private static final String TAG = ConfigRemoteSource.class.getSimpleName();

    public Observable<ConfigInfo> getConfigInfo() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("app_version", AppInfoUtils.getVersion());
        params.put("partner_id", "0");
        params.put("platform", "android");
        params.put("system_version", Build.VERSION.RELEASE);
        return getRequestService().getConfig(params).
                map(new Func1<HttpResult<ConfigInfo>, ConfigInfo>() {
                    @Override
                    public ConfigInfo call(HttpResult<ConfigInfo> configInfoHttpResult) {
                        // Emits the data field as is, which can be null; the save step below
                        // guards against that.
                        return configInfoHttpResult.getData();
                    }
                }).doOnNext(new Action1<ConfigInfo>() {
                    @Override
                    public void call(ConfigInfo configInfo) {
                        // Saving happens inside the stream, so the configuration is stored before
                        // subscribers see it, and only if someone subscribes.
                        if(configInfo != null){
                            ConfigLocalSource configLocalSource = new ConfigLocalSource();
                            configLocalSource.saveConfigInfo(configInfo);
                        }
                    }
                });
    }


    public RequestService getRequestService(){
        return HttpManager.getSimpleDefaultService();
    }
}
