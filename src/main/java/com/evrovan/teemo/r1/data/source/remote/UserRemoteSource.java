/*
 * Fetches the logged-in user's info and sends family membership changes: leaving a family and
 * removing a member. Each call reads the login token when the method is called.
 */
package com.evrovan.teemo.r1.data.source.remote;

import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.UserInfo;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import rx.Observable;
import rx.functions.Func1;

public class UserRemoteSource {

    private static final String TAG = UserRemoteSource.class.getSimpleName();


    public Observable<UserInfo> getUser() {
        String token = LoginRepository.getInstance().getToken();
        // Emits only the UserInfo payload; a null payload passes through as null.
        return getRequestService().getUserInfo(token).map(new Func1<HttpResult<UserInfo>, UserInfo>() {
            @Override
            public UserInfo call(HttpResult<UserInfo> userInfoHttpResult) {
                return userInfoHttpResult.getData();
            }
        });
    }

    public Observable<HttpResult> exitFamily(String familyId) {
        String token = LoginRepository.getInstance().getToken();
        // The raw HttpResult is returned so the caller can read the server's outcome.
        return getRequestService().exitFamily(familyId, token);
    }

    public Observable<HttpResult> removeUser(String familyId, String userId) {
        String token = LoginRepository.getInstance().getToken();
        // Sends both the family id and the id of the user to remove, in that order.
        return getRequestService().removeMember(familyId, userId, token);
    }

    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
