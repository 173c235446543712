/*
 * Each call starts one Rx chain that runs its work on the io scheduler and reports to the view on
 * the main thread, and every subscription goes into one CompositeSubscription so unsubscribe
 * cancels all pending work at once. getFriendInfo records which friend is shown, and the bus
 * subscription made in subscribe uses that id to filter Friend events, so bus updates only match
 * once getFriendInfo has run. Failures on the network calls reach the view as text from
 * errorMessage.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendinfo;

import com.evrovan.teemo.r1.bean.datasource.Friend;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.datasource.repository.FriendRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads, renames and deletes one friend of a device through FriendRepository on the io
 * scheduler, reporting to the view on the main thread.
 */
public class FriendInfoPresenter implements FriendInfoContract.Presenter {

    private final FriendInfoContract.View mView;
    /**
     * Cleared, not unsubscribed, in unsubscribe, so the composite stays usable and a later
     * subscribe can add to it again.
     */
    private final CompositeSubscription mSubscription;
    /**
     * Zero until getFriendInfo runs; bus events are compared against it.
     */
    private long mFriendId;

    public FriendInfoPresenter(FriendInfoContract.View view) {
        mView = view;
        mSubscription = new CompositeSubscription();
    }

    @Override
    public FriendInfoContract.View getView() {
        return mView;
    }

    /**
     * After a rename the repository posts the reloaded Friend on RxBus; the one this screen shows
     * is drawn again.
     */
    @Override
    public void subscribe() {
        Subscription subscription = RxBus.getDefault().toObservable(Friend.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Friend>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Friend friend) {
                        // E.g. with mFriendId 42, a Friend whose user_id is 42 is drawn again and
                        // any other Friend is dropped.
                        if (friend != null && friend.user_id == mFriendId) {
                            mView.showInfo(friend);
                        }
                    }
                });
        mSubscription.add(subscription);
    }

    @Override
    public void unsubscribe() {
        mSubscription.clear();
    }

    /**
     * GET /friendship/getfriend.do for the device userId and the friend's user id.
     */
    @Override
    public void getFriendInfo(String userId, long friendId) {
        // Set before the request so a bus event arriving during the load is already matched
        // against this friend.
        mFriendId = friendId;
        Subscription subscription = FriendRepository.getInstance().getFriend(userId, friendId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Friend>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mView.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(Friend friend) {
                        // A null result is dropped and the view keeps what it showed.
                        if (friend != null) {
                            mView.showInfo(friend);
                        }
                    }
                });
        mSubscription.add(subscription);
    }

    /**
     * POST /friendship/nickname/control.do; friendId is the friend's user id.
     */
    @Override
    public void changeNickname(String userId, long friendId, String nickName) {
        // The repository takes friendId first and userId second, the reverse of this method's
        // parameters.
        Subscription subscription = FriendRepository.getInstance().setNickname(friendId, userId, nickName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mView.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        // Only the success is confirmed here; the updated data comes back through
                        // the bus subscription made in subscribe.
                        mView.showChangeSuccess();
                    }
                });
        mSubscription.add(subscription);
    }

    /**
     * POST /friendship/delete.do; the repository then reloads the friend list for other screens.
     */
    public void deleteFriend(String userId, long friendId) {
        // Takes userId then friendId, in the same order as this method.
        Subscription subscription = FriendRepository.getInstance().deleteFriend(userId, friendId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        mView.showError(errorMessage(e));
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        // The view is told only that the delete succeeded; no friend data is
                        // returned here.
                        mView.showDeleteSuccess();
                    }
                });
        mSubscription.add(subscription);
    }

    private static String errorMessage(Throwable e) {
        // MyHttpException carries the server's message in msg; any other failure, such as a lost
        // connection, gets a fixed network-error text.
        if (e instanceof MyHttpException) {
            return ((MyHttpException) e).msg;
        }
        return "网络异常";
    }
}
