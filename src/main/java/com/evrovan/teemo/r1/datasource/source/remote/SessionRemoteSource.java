/*
 * Fetches the signed-in user's session list: getSessions reads the current login token, asks the
 * shared default RequestService for sessions, and unwraps the HttpResult to the chat list it
 * carries; the caller picks threads and subscribes.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.SessionBean;
import com.evrovan.teemo.r1.bean.datasource.SessionBeanResult;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class SessionRemoteSource {
    private static final String TAG = SessionRemoteSource.class.getSimpleName();

    public SessionRemoteSource() {

    }

    public Observable<List<SessionBean>> getSessions() {

        // The token is read once when getSessions is called, so a token that changes before the
        // Observable is subscribed is not used.
        String token = LoginRepository.getInstance().getToken();

        return getRequestService()
                .getSession(token)
                .map(new Func1<HttpResult<SessionBeanResult>, List<SessionBean>>() {
                    @Override
                    public List<SessionBean> call(HttpResult<SessionBeanResult> sessionBeanResultHttpResult) {
                        // A null data payload throws here, and map delivers that exception to the
                        // subscriber's onError.
                        return sessionBeanResultHttpResult.getData().chat;
                    }
                });
    }

    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
