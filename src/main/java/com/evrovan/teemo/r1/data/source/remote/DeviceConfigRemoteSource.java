/*
 * Reads and writes a user's device configuration on the server, attaching the current login token
 * to each call. Reads unwrap the payload from the HttpResult, while writes return the raw
 * HttpResult.
 */
package com.evrovan.teemo.r1.data.source.remote;

import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.DeviceConfig;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import rx.Observable;
import rx.functions.Func1;

public class DeviceConfigRemoteSource {
    private static final String TAG = DeviceConfigRemoteSource.class.getSimpleName();

    public Observable<DeviceConfig> getConfig(String userId) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestSerivce().getDeviceConfig(userId, token)
                .map(new Func1<HttpResult<DeviceConfig>, DeviceConfig>() {
                    @Override
                    public DeviceConfig call(HttpResult<DeviceConfig> deviceConfigHttpResult) {
                        // Only the data part is emitted; a null payload goes downstream as null.
                        return deviceConfigHttpResult.getData();
                    }
                });
    }

    public Observable<HttpResult> setConfig(String userId, String config) {
        String token = LoginRepository.getInstance().getToken();
        // The config is passed as one string, in whatever form the caller has encoded it.
        return getRequestSerivce().setDeviceConfig(userId, config, token);
    }

    /**
     * Looked up from HttpManager's default instance each time it is called.
     */
    public RequestService getRequestSerivce() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
