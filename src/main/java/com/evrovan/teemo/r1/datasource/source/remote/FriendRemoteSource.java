/*
 * Wraps the friend endpoints of the default RequestService: listing friends and pending requests,
 * searching by phone, fetching one friend, and adding, deleting, answering requests and setting
 * nicknames. Each method reads the login token when called and passes it as the last argument.
 * Read methods unwrap the HttpResult and emit its data or a list inside it; write methods return
 * the raw result so callers can check it.
 */
package com.evrovan.teemo.r1.datasource.source.remote;

import com.evrovan.teemo.r1.bean.datasource.Friend;
import com.evrovan.teemo.r1.bean.datasource.FriendPendingResult;
import com.evrovan.teemo.r1.bean.datasource.FriendResult;
import com.evrovan.teemo.r1.bean.datasource.FriendSearch;
import com.evrovan.teemo.r1.bean.datasource.FriendSearchResult;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.PendingFriend;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class FriendRemoteSource {
    private static final String TAG = FriendRemoteSource.class.getSimpleName();

    public Observable<FriendResult> getFriends(String userId) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().getFriends(userId,token).map(new Func1<HttpResult<FriendResult>, FriendResult>() {
            @Override
            public FriendResult call(HttpResult<FriendResult> friendResultHttpResult) {
                // Emits the data field, which may be null.
                return friendResultHttpResult.getData();
        }});
    }

    public Observable<List<PendingFriend>> getPendingFriends(String userId) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().getPendingFriends(userId,token).map(new Func1<HttpResult<FriendPendingResult>, List<PendingFriend>>() {
            @Override
            public List<PendingFriend> call(HttpResult<FriendPendingResult> friendResultHttpResult) {
                // Emits only the pending list; getData() is dereferenced directly, so a response
                // with null data throws NullPointerException here, which RxJava delivers to
                // subscribers as onError.
                return friendResultHttpResult.getData().pending;
            }});
    }


    public Observable<List<FriendSearch>> searchFriends(String userId,String phone) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().getSearchFriends(userId,phone,token).map(new Func1<HttpResult<FriendSearchResult>, List<FriendSearch>>() {
            @Override
            public List<FriendSearch> call(HttpResult<FriendSearchResult> friendPendingResultHttpResult) {
                // Emits only the matchs list; as above, null data turns into an onError for
                // subscribers.
                return friendPendingResultHttpResult.getData().matchs;
            }});
    }

    public Observable<Friend> getFriend(String userId,long friendId) {
        String token = LoginRepository.getInstance().getToken();
        // friendId travels as a long, unlike the string user id.
        return getRequestService().getFriend(userId,friendId,token).map(new Func1<HttpResult<Friend>, Friend>() {
            @Override
            public Friend call(HttpResult<Friend> friendPendingResultHttpResult) {
                return friendPendingResultHttpResult.getData();
            }});
    }


    public Observable<HttpResult> deleteFriend(String userId, long friendId) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().delFriend(userId, friendId,token);
    }

    public Observable<HttpResult> addFriend(String userId, long friendId, String nickName) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().addFriend(userId, friendId,nickName,token);
    }

    /**
     * requestId names the pending request being answered; value and nick_name are forwarded
     * unchanged in that order.
     */
    public Observable<HttpResult> handlerFriend(String user_id, long friend_id, long requestId, int value, String nick_name) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().handlerFriend(user_id, friend_id, requestId, value,nick_name,token);
    }

    /**
     * Argument order differs from the service call: friend_id comes first here but the service
     * takes user_id first, so callers must follow this signature.
     */
    public Observable<HttpResult> setNickname(long friend_id, String user_id, String nick_name) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().setNickName(user_id, friend_id,nick_name,token);
    }

    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }
}
