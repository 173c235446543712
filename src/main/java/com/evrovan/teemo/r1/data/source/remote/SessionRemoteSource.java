/*
 * Fetches the user's chat sessions with the current login token and emits only the chat list from
 * the response.
 */
package com.evrovan.teemo.r1.data.source.remote;

import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.SessionBean;
import com.evrovan.teemo.r1.data.source.remote.data.SessionBeanResult;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class SessionRemoteSource {

    private static final String TAG = SessionRemoteSource.class.getSimpleName();

    public Observable<List<SessionBean>> getSessions() {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().getSession(token)
                .map(new Func1<HttpResult<SessionBeanResult>, List<SessionBean>>() {
                    @Override
                    public List<SessionBean> call(HttpResult<SessionBeanResult> sessionBeanResultHttpResult) {
                        // Emits the chat list from the payload. A null payload makes this throw
                        // inside map, and RxJava delivers that to the subscriber as onError.
                        return sessionBeanResultHttpResult.getData().chat;
                    }
                });
    }

    public RequestService getRequestService() {
        // Looked up from HttpManager's default instance each time.
        return HttpManager.getDefaultInstance().getDefaultService();
    }

}
