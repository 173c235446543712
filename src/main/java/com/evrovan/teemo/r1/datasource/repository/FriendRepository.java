/*
 * Manages a user's friends, pending requests and search results over a remote source, and keeps
 * the full friend list in local storage. getFriends emits the stored list first and then a remote
 * list, which has its photo sizes filled in and is saved. Every remote path that returns friends
 * reads the photo field as JSON and fills photo_100 and photo_200 from its size keys. Deleting,
 * accepting or renaming a friend starts background refreshes. Their results are posted on RxBus
 * rather than returned, so only listeners on that bus see the updated data.
 */
package com.evrovan.teemo.r1.datasource.repository;

import android.text.TextUtils;

import com.evrovan.teemo.r1.bean.datasource.Friend;
import com.evrovan.teemo.r1.bean.datasource.FriendResult;
import com.evrovan.teemo.r1.bean.datasource.FriendSearch;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.PendingFriend;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.datasource.source.local.FriendLocalSource;
import com.evrovan.teemo.r1.datasource.source.remote.FriendRemoteSource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FriendRepository {

    private static FriendRepository INSTANCE;

    private FriendRemoteSource mRemote;

    private FriendLocalSource mLocal;

    /**
     * Built on the first call with new remote and local sources.
     */
    public static FriendRepository getInstance() {
        if (INSTANCE == null) {
            FriendRemoteSource remote = new FriendRemoteSource();
            FriendLocalSource local = new FriendLocalSource();
            INSTANCE = new FriendRepository(remote, local);
        }
        return INSTANCE;
    }

    /**
     * Public, so other sources can be passed in directly instead of through getInstance.
     */
    public FriendRepository(FriendRemoteSource remote, FriendLocalSource local) {
        this.mRemote = remote;
        this.mLocal = local;
    }

    public Observable<FriendResult> getFriends(final String userId) {
        // Local and remote run one after the other; an error from the local read is delayed rather
        // than fatal, so the remote list still arrives.
        return Observable.concatDelayError(
                mLocal.getFriendList(userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()),
                getFriendsFromRemote(userId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()));
    }

    public void updateFriends(String userId) {
        // Subscribes at once and discards failures; callers learn of the new list only through the
        // RxBus post in onNext.
        getFriendsFromRemote(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FriendResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(FriendResult friendResult) {
                        //broadcast
                        RxBus.getDefault().post(friendResult);
                    }
                });
    }

    /**
     * Errors from getFriend are swallowed; on success the friend is posted to RxBus for listeners.
     */
    public void updateFriend(final String userId, final long friendId) {
        // Runs on the io scheduler and posts on the main thread, like updateFriends.
        getFriend(userId, friendId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Friend>() {
                    @Override
                    public void call(Friend friendResult) {
                        //broadcast
                        RxBus.getDefault().post(friendResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                    }
                });
    }

    private Observable<FriendResult> getFriendsFromRemote(final String userId){
        // The two doOnNext steps run in order for each emission, so the list saved by the second
        // step already has the photo fields filled by the first.
        return mRemote.getFriends(userId)
                .doOnNext(new Action1<FriendResult>() {
                    @Override
                    public void call(FriendResult friendResult) {
                        // friendResult.friends must be non-null. An exception thrown inside
                        // doOnNext reaches the subscriber as onError, and the save below is then
                        // skipped.
                        for (Friend friend : friendResult.friends) {
                            if (!TextUtils.isEmpty(friend.photo)) {
                                try {
                                    // photo holds a JSON object keyed by size. optString returns
                                    // an empty string for a missing key, and text that is not a
                                    // JSON object is logged and leaves both fields unchanged.
                                    JSONObject pts = new JSONObject(friend.photo);
                                    friend.photo_100 = pts.optString("200x200");
                                    friend.photo_200 = pts.optString("100x100");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }).doOnNext(new Action1<FriendResult>() {
                    @Override
                    public void call(FriendResult friends) {
                        mLocal.saveFriendList(userId, friends);
                    }
                });


    }

    public Observable<List<PendingFriend>> getPendingFriends(String userId) {
        // The list is split into single items so each can be edited, and toList rebuilds one list
        // after the remote stream completes. An empty remote list gives an empty list, and several
        // remote lists would be joined into one.
        return mRemote.getPendingFriends(userId)
                .flatMap(new Func1<List<PendingFriend>, Observable<PendingFriend>>() {
                    @Override
                    public Observable<PendingFriend> call(List<PendingFriend> friends) {
                        return Observable.from(friends);
                    }
                })
                .doOnNext(new Action1<PendingFriend>() {
                    @Override
                    public void call(PendingFriend friend) {
                        if (!TextUtils.isEmpty(friend.photo)) {
                            try {
                                JSONObject pts = new JSONObject(friend.photo);
                                friend.photo_200 = pts.optString("100x100");
                                friend.photo_100 = pts.optString("200x200");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).toList();
    }

    public Observable<List<FriendSearch>> searchFriend(String userId, String phone) {
        // Uses the same split, edit and rejoin steps as getPendingFriends, here on search results
        // by phone.
        return mRemote.searchFriends(userId, phone)
                .flatMap(new Func1<List<FriendSearch>, Observable<FriendSearch>>() {
                    @Override
                    public Observable<FriendSearch> call(List<FriendSearch> friends) {
                        return Observable.from(friends);
                    }
                })
                .doOnNext(new Action1<FriendSearch>() {
                    @Override
                    public void call(FriendSearch friend) {
                        if (!TextUtils.isEmpty(friend.photo)) {
                            try {
                                JSONObject pts = new JSONObject(friend.photo);
                                friend.photo_100 = pts.optString("200x200");
                                friend.photo_200 = pts.optString("100x100");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).toList();
    }

    public Observable<Friend> getFriend(String userId, long friendId) {
        // Fills the photo fields on the single friend; unlike the list fetch, nothing is saved
        // locally here.
        return mRemote.getFriend(userId, friendId)
                .doOnNext(new Action1<Friend>() {
                    @Override
                    public void call(Friend friend) {
                        if (!TextUtils.isEmpty(friend.photo)) {
                            try {
                                JSONObject pts = new JSONObject(friend.photo);
                                friend.photo_100 = pts.optString("200x200");
                                friend.photo_200 = pts.optString("100x100");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    public Observable<HttpResult> deleteFriend(final String userId, long friendId) {
        return mRemote.deleteFriend(userId, friendId)
                .doOnNext(new Action1<HttpResult>() {
                    @Override
                    public void call(HttpResult httpResult) {
                        // Runs on each emitted HttpResult whatever its content, so any response
                        // that is not an error is followed by a refresh and an RxBus broadcast.
                        updateFriends(userId);
                    }
                });
    }

    public Observable<HttpResult> addFriend(String userId, long friendId, String nickName) {
        // No refresh follows an add, so the stored list stays as it was until another refresh
        // runs.
        return mRemote.addFriend(userId, friendId, nickName);
    }

    public Observable<HttpResult> handlerFriend(final String userId, long friend_id, long requestId, int value, String nick_name) {
        return mRemote.handlerFriend(userId, friend_id, requestId, value, nick_name)
                .doOnNext(new Action1<HttpResult>() {
                    @Override
                    public void call(HttpResult httpResult) {
                        // Follows the same refresh-on-response rule as deleteFriend.
                        updateFriends(userId);
                    }
                });
    }

    public Observable<HttpResult> setNickname(final long friend_id, final String userId, String nick_name) {
        // Starts two separate refreshes, one for this friend and one for the whole list. Each
        // subscribes on its own io thread, so their RxBus posts may arrive in either order.
        return mRemote.setNickname(friend_id, userId, nick_name)
                .doOnNext(new Action1<HttpResult>() {
                    @Override
                    public void call(HttpResult httpResult) {
                        updateFriend(userId, friend_id);
                    }
                })
                .doOnNext(new Action1<HttpResult>() {
                    @Override
                    public void call(HttpResult httpResult) {
                        updateFriends(userId);
                    }
                });
    }
}
