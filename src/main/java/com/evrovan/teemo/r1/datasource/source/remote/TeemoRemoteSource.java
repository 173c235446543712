/*
 * Device-level remote calls: getTeemoStatus fetches the device status and unwraps it from
 * HttpResult, while unbind passes the server's HttpResult straight through so the caller can read
 * its status. Both read the login token when called and go through the shared default
 * RequestService.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.TeemoStatus;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import rx.Observable;
import rx.functions.Func1;

public class TeemoRemoteSource {

    private static final String TAG = TeemoRemoteSource.class.getSimpleName();

    public TeemoRemoteSource() {

    }

    public Observable<TeemoStatus> getTeemoStatus( ) {

        String token = LoginRepository.getInstance().getToken();

        return getRequestService()
                .getDeviceInfo(token)
                .map(new Func1<HttpResult<TeemoStatus>, TeemoStatus>() {
                    @Override
                    public TeemoStatus call(HttpResult<TeemoStatus> userInfoHttpResult) {
                        // The payload is returned as is, so a result without data reaches
                        // subscribers as a null item rather than as an error.
                        return userInfoHttpResult.getData();
                    }
                });
    }

    public Observable<HttpResult> unbind( String deviceId ) {

        String token = LoginRepository.getInstance().getToken();

        // deviceId selects the device to unbind; the token goes last, matching the order
        // RequestService.unbind takes.
        return getRequestService().unbind(deviceId, token);
    }

    public RequestService getRequestService(){
        return  HttpManager.getDefaultInstance().getDefaultService();
    }

}
