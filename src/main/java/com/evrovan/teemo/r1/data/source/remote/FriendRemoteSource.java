/*
 * Wraps the friend-related server calls: listing friends and pending requests, searching, fetching
 * one friend, and deleting, adding, answering and renaming. Every method reads the login token
 * when called and passes it to the matching RequestService call. Reads unwrap the HttpResult, and
 * for pending requests and search results they also unwrap a list field inside it. Writes return
 * the raw HttpResult for the caller to inspect.
 */
package com.evrovan.teemo.r1.data.source.remote;

import com.evrovan.teemo.r1.data.repository.LoginRepository;
import com.evrovan.teemo.r1.data.source.remote.data.Friend;
import com.evrovan.teemo.r1.data.source.remote.data.FriendPendingResult;
import com.evrovan.teemo.r1.data.source.remote.data.FriendResult;
import com.evrovan.teemo.r1.data.source.remote.data.FriendSearch;
import com.evrovan.teemo.r1.data.source.remote.data.FriendSearchResult;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.PendingFriend;
import com.evrovan.teemo.r1.data.source.remote.service.RequestService;
import com.evrovan.teemo.r1.http.HttpManager;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class FriendRemoteSource {

    private static final String TAG = FriendRemoteSource.class.getSimpleName();

    public Observable<FriendResult> getFriends(String userId) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().getFriends(userId, token)
                .map(new Func1<HttpResult<FriendResult>, FriendResult>() {
                    @Override
                    public FriendResult call(HttpResult<FriendResult> friendResultHttpResult) {
                        // Emits the whole FriendResult payload, which may be null.
                        return friendResultHttpResult.getData();
                    }
                });
    }

    public Observable<List<PendingFriend>> getPendingFriends(String userId) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().getPendingFriends(userId, token)
                .map(new Func1<HttpResult<FriendPendingResult>, List<PendingFriend>>() {
                    @Override
                    public List<PendingFriend> call(HttpResult<FriendPendingResult> friendResultHttpResult) {
                        // Returns only the pending list from the payload. A null payload makes
                        // this dereference throw, and RxJava's map delivers that to the subscriber
                        // as onError.
                        return friendResultHttpResult.getData().pending;
                    }
                });
    }

    public Observable<List<FriendSearch>> searchFriends(String userId,String phone) {
        String token = LoginRepository.getInstance().getToken();
        // The phone string is the search term, sent together with the searching user's id.
        return getRequestService().getSearchFriends(userId,phone, token)
                .map(new Func1<HttpResult<FriendSearchResult>, List<FriendSearch>>() {
                    @Override
                    public List<FriendSearch> call(HttpResult<FriendSearchResult> friendPendingResultHttpResult) {
                        // Emits only the matchs list; a null payload ends in onError, as with
                        // getPendingFriends.
                        return friendPendingResultHttpResult.getData().matchs;
                    }
                });
    }

    public Observable<Friend> getFriend(String userId, long friendId) {
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().getFriend(userId,friendId, token)
                .map(new Func1<HttpResult<Friend>, Friend>() {
                    @Override
                    public Friend call(HttpResult<Friend> friendPendingResultHttpResult) {
                        return friendPendingResultHttpResult.getData();
                    }
                });
    }

    public Observable<HttpResult> deleteFriend(String userId,long friendId) {
        String token = LoginRepository.getInstance().getToken();
        // Returns the raw result so the caller can check the server's outcome itself.
        return getRequestService().delFriend(userId,friendId,token);
    }

    public Observable<HttpResult> addFriend(String userId,long friendId,String nickName) {
        String token = LoginRepository.getInstance().getToken();
        // The nickname is sent together with the add request.
        return getRequestService().addFriend(userId,friendId,nickName,token);
    }

    /**
     * pending_id identifies the request being answered. accept is passed through as an int without
     * checking, and nickName goes along with the answer.
     */
    public Observable<HttpResult> handlerFriend(String user_id,long friend_id,long pending_id,int accept,String nickName){
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().handlerFriend(user_id,friend_id,pending_id,accept,nickName,token);
    }

    /**
     * This method takes friend_id first, but the arguments are reordered so that setNickName
     * receives user_id first.
     */
    public Observable<HttpResult> setNickname(long friend_id,String user_id,String nickName){
        String token = LoginRepository.getInstance().getToken();
        return getRequestService().setNickName(user_id,friend_id,nickName,token);
    }


    /**
     * Looked up from HttpManager's default instance each time.
     */
    public RequestService getRequestService() {
        return HttpManager.getDefaultInstance().getDefaultService();
    }

}
