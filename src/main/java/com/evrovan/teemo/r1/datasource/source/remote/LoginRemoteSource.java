/*
 * Logs the user out: clears the push device token through PushActionManager, then returns the
 * server logout request built with the current token and the device udid.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import rx.Observable;

public class LoginRemoteSource {

    private static String TAG = LoginRemoteSource.class.getSimpleName();

    public Observable<HttpResult> logout(String udid) {
        // The push token is cleared as soon as logout is called, before anything subscribes, so it
        // is cleared even if the request is never sent or fails.
        PushActionManager.getInstance().cleanDeviceToken(MyApplication.getInstance());
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().logout(token,udid);
    }

    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
