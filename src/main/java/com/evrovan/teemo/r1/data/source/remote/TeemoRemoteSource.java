/*
 * Gets the device status for the logged-in account and unbinds a user. Both calls send the token
 * that is current when the method runs.
 */
package com.evrovan.teemo.r1.data.source.remote;

import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.TeemoStatus;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import rx.Observable;
import rx.functions.Func1;

public class TeemoRemoteSource {

    private static final String TAG = TeemoRemoteSource.class.getSimpleName();

    public Observable<TeemoStatus> getTeemoStatus() {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().getDeviceInfo(token).map(new Func1<HttpResult<TeemoStatus>, TeemoStatus>() {
            @Override
            public TeemoStatus call(HttpResult<TeemoStatus> userInfoHttpResult) {
                // Emits only the TeemoStatus payload, which may be null.
                return userInfoHttpResult.getData();
            }
        });
    }

    public Observable<HttpResult> unbind(String userId) {
        String token = LoginRepository.getInstance().getToken();
        // The raw HttpResult is returned so the caller can read the server's status for the
        // unbind.
        return getRequestService().unbind(userId, token);
    }

    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
