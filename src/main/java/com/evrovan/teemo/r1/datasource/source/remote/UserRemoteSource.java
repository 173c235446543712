/*
 * Remote calls about the user and their family: getUser unwraps the user profile from HttpResult,
 * while exitFamily and removeUser return the server's HttpResult unchanged. Each reads the login
 * token when called and goes through the shared default instance, so a reset HttpManager is used
 * from the next call on.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import rx.Observable;
import rx.functions.Func1;

public class UserRemoteSource {
    private static final String TAG = UserRemoteSource.class.getSimpleName();

    public UserRemoteSource() {

    }

    public Observable<UserInfo> getUser( ) {

        String token = LoginRepository.getInstance().getToken();

        return getRequestService()
                .getUserInfo(token)
                .map(new Func1<HttpResult<UserInfo>, UserInfo>() {
                    @Override
                    public UserInfo call(HttpResult<UserInfo> userInfoHttpResult) {
                        // A missing payload is passed on as a null item rather than raised as an
                        // error.
                        return userInfoHttpResult.getData();
                    }
                });
    }


    public Observable<HttpResult> exitFamily(String familyId) {

        String token = LoginRepository.getInstance().getToken();

        return getRequestService()
                .exitFamily(familyId, token);
    }

    /**
     * familyId and miId go to removeMember in that order, with the token last.
     */
    public Observable<HttpResult> removeUser(String familyId, String miId) {
        String token = LoginRepository.getInstance().getToken();

        return getRequestService()
                .removeMember(familyId, miId, token);
    }

    public RequestService getRequestService(){
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
