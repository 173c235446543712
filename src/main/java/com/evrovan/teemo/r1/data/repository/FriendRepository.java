/*
 * Manages a user's friend data. The friend list is read from local storage and then from the
 * server, and each server list is saved locally. For lists, pending requests, searches and single
 * friends, the server result's photo field, a JSON object, is split into 100x100 and 200x200 URLs.
 * updateFriends and updateFriend subscribe on their own and publish their results on RxBus.
 * Deleting, handling a request or renaming a friend triggers these refreshes after the server call
 * succeeds.
 */
package com.evrovan.teemo.r1.data.repository;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.data.source.local.FriendLocalSource;
import com.evrovan.teemo.r1.data.source.remote.FriendRemoteSource;
import com.evrovan.teemo.r1.data.source.remote.data.Friend;
import com.evrovan.teemo.r1.data.source.remote.data.FriendResult;
import com.evrovan.teemo.r1.data.source.remote.data.FriendSearch;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.data.source.remote.data.PendingFriend;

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

    /**
     * Shared instance, created on the first getInstance call; the public constructor also lets
     * other sources be supplied.
     */
    private static FriendRepository INSTANCE;
    private FriendRemoteSource mRemote;
    private FriendLocalSource mLocal;

    public static FriendRepository getInstance() {
        if (INSTANCE == null) {
            FriendRemoteSource remote = new FriendRemoteSource();
            FriendLocalSource local = new FriendLocalSource();
            INSTANCE = new FriendRepository(remote, local);
        }
        return INSTANCE;
    }

    public FriendRepository(FriendRemoteSource remote, FriendLocalSource local) {
        mRemote = remote;
        mLocal = local;
    }

    public Observable<FriendResult> getFriends(final String userId) {
        // Emits the local list first; the server fetch, which also saves, starts once the local
        // Observable completes.
        return Observable.concat(mLocal.getFriendList(userId), getFriendsFromRemote(userId));
    }

    /**
     * Refreshes from the server and saves locally, then posts the FriendResult on RxBus for any
     * listener.
     */
    public void updateFriends(final String userId) {
        getFriendsFromRemote(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FriendResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    // With an empty onError, a failed refresh leaves listeners with no event.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(FriendResult friendResult) {
                        // Posting happens on the main thread, because observeOn moves delivery
                        // there.
                        RxBus.getDefault().post(friendResult);
                    }
                });
    }

    /**
     * Errors in this fetch are dropped silently, as in updateFriends.
     */
    public void updateFriend(final String userId, long friendId) {
        getFriend(userId, friendId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Friend>() {
                    @Override
                    public void call(Friend friendResult) {
                        RxBus.getDefault().post(friendResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Photo parsing runs before saving, so the stored list already holds the split URLs.
     */
    private Observable<FriendResult> getFriendsFromRemote(final String userId) {
        return mRemote.getFriends(userId)
                .doOnNext(new Action1<FriendResult>() {
                    @Override
                    public void call(FriendResult friendResult) {
                        // A null friends list throws here, and the error reaches the subscriber.
                        for (Friend friend : friendResult.friends) {
                            if (!TextUtils.isEmpty(friend.photo)) {
                                try {
                                    // For example, the photo {"100x100":"a.jpg","200x200":"b.jpg"}
                                    // gives photo_100 a.jpg and photo_200 b.jpg; a missing key
                                    // gives an empty string.
                                    JSONObject pts = NBSJSONObjectInstrumentation.init(friend.photo);
                                    friend.photo_100 = pts.optString("100x100");
                                    friend.photo_200 = pts.optString("200x200");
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

    /**
     * Flattens the list so each entry's photo is parsed, then gathers the entries back with
     * toList. An empty server list yields an empty list, and nothing is stored locally.
     */
    public Observable<List<PendingFriend>> getPendingFriends(String userId){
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
                        // Entries with an empty or null photo are passed on without their URL
                        // fields being touched.
                        if (!TextUtils.isEmpty(friend.photo)) {
                            try {
                                JSONObject pts = NBSJSONObjectInstrumentation.init(friend.photo);
                                friend.photo_100 = pts.optString("100x100");
                                friend.photo_200 = pts.optString("200x200");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .toList();
    }

    /**
     * Uses the same flatten, parse and regather steps as getPendingFriends; search results are not
     * cached.
     */
    public Observable<List<FriendSearch>> searchFriend(String userId, String phone) {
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
                                JSONObject pts = NBSJSONObjectInstrumentation.init(friend.photo);
                                friend.photo_100 = pts.optString("100x100");
                                friend.photo_200 = pts.optString("200x200");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }).toList();
    }

    /**
     * Parses the single friend's photo URLs; the result is not saved locally.
     */
    public Observable<Friend> getFriend(String userId, long friendId) {
        return mRemote.getFriend(userId, friendId)
                .doOnNext(new Action1<Friend>() {
                              @Override
                              public void call(Friend friend) {
                                  // Emits the friend even when its photo field is empty.
                                  if (!TextUtils.isEmpty(friend.photo)) {
                                      try {
                                          JSONObject pts = NBSJSONObjectInstrumentation.init(friend.photo);
                                          friend.photo_100 = pts.optString("100x100");
                                          friend.photo_200 = pts.optString("200x200");
                                      } catch (JSONException e) {
                                          e.printStackTrace();
                                      }
                                  }
                              }
                          }

                );
    }

    public
    Observable<HttpResult> deleteFriend(final String userId, long friendId) {
        // After a successful delete, updateFriends starts a separate refresh, whose result arrives
        // on RxBus rather than through this Observable.
        return mRemote.deleteFriend(userId, friendId)
                .doOnNext(new Action1<HttpResult>() {
                    @Override
                    public void call(HttpResult httpResult) {
                        // The refresh subscribes on an io thread of its own, independent of this
                        // chain's subscriber.
                        updateFriends(userId);
                    }
                });
    }

    /**
     * No refresh follows an add, unlike delete and handlerFriend.
     */
    public Observable<HttpResult> addFriend(String userId, long friendId, String nickName) {
        return mRemote.addFriend(userId, friendId, nickName);
    }

    public Observable<HttpResult> handlerFriend(final String userId, long friend_id, long requestId, int value, String nick_name) {
        // value and requestId go to the server unchanged, and any successful result triggers a
        // list refresh.
        return mRemote.handlerFriend(userId, friend_id, requestId, value, nick_name)
                .doOnNext(new Action1<HttpResult>() {
                    @Override
                    public void call(HttpResult httpResult) {
                        updateFriends(userId);
                    }
                });

    }

    public Observable<HttpResult> setNickname(long friend_id, final String userId, String nick_name) {
        // Each success starts two independent refreshes, one for the renamed friend and one for
        // the whole list, so RxBus receives both a Friend and a FriendResult.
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
                          }
                );
    }
}
