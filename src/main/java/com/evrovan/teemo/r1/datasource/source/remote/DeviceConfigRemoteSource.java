/*
 * Reads and writes one device's configuration on the server for a given user id, reading the login
 * token at each call. The read unwraps the HttpResult to its DeviceConfig data, which may be null;
 * the write returns the raw result so callers can check its status.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import rx.Observable;
import rx.functions.Func1;

public class DeviceConfigRemoteSource {
    private static final String TAG = DeviceConfigRemoteSource.class.getSimpleName();
    public Observable<DeviceConfig> getConfig(String userId) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestSerivce().getDeviceConfig(userId,token).map(new Func1<HttpResult<DeviceConfig>, DeviceConfig>() {
            @Override
            public DeviceConfig call(HttpResult<DeviceConfig> deviceConfigHttpResult) {
                return deviceConfigHttpResult.getData();
            }
        });
    }

    public Observable<HttpResult> setConfig(String userId, String config) {
        String token = LoginRepository.getInstance().getToken();
        // The config string is forwarded exactly as given; no encoding or checking happens here.
        return getRequestSerivce().setDeviceConfig(userId,config,token);
    }

    public RequestService getRequestSerivce(){
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
