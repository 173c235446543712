/*
 * Runs the add-friend and delete-friend requests for FriendSearchItemFragment and reports each
 * outcome back to its SearchItemView. Each request is built by FriendRepository, executed on the
 * io scheduler and observed on the Android main thread, so view callbacks run on the UI thread.
 * Every Subscription is kept in one CompositeSubscription, so unsubscribe can cancel any request
 * still pending.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendsearch;

import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.datasource.repository.FriendRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FriendSearchItemPresenter implements FriendSearchContract.SearchItemPresenter {

    private final FriendSearchContract.SearchItemView mView;

    // 用来保存Subscription 在适合的时机来取消订阅
    private CompositeSubscription mSubscription;

    public FriendSearchItemPresenter(FriendSearchContract.SearchItemView view) {
        mView = view;
        mSubscription = new CompositeSubscription();
    }

    @Override
    public BaseView getView() {
        return null;
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear() unsubscribes everything held but leaves the composite usable, so later addFriend
        // or deleteFriend calls can still register their subscriptions.
        mSubscription.clear();
    }

    /**
     * onNext reports success for each emitted HttpResult without inspecting it. Errors are split:
     * a MyHttpException passes its code and msg, while any other throwable is reported with code
     * -1 and its message, which may be null.
     */
    public void addFriend(String userId, long friendId, String friendWechatName){
        Subscription subscribe = FriendRepository.getInstance().addFriend(userId, friendId, friendWechatName).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof MyHttpException) {
                            MyHttpException exception = (MyHttpException) e;
                            mView.showAddFail(exception.code, exception.msg);
                        } else {
                            mView.showAddFail(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(HttpResult result) {
                        mView.showAddSuccess();
                    }
                });
        // Registering here lets unsubscribe cancel the request so no callback reaches a view that
        // has gone away.
        mSubscription.add(subscribe);
    }

    /**
     * Mirrors addFriend: results go to showDeleteSuccess, errors to showDeleteFail with the same
     * code and message split.
     */
    public void deleteFriend(String userId,long friendId){
        Subscription subscribe = FriendRepository.getInstance().deleteFriend(userId, friendId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof MyHttpException) {
                            MyHttpException exception = (MyHttpException) e;
                            mView.showDeleteFail(exception.code, exception.msg);
                        } else {
                            mView.showDeleteFail(-1, e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(HttpResult result) {
                        mView.showDeleteSuccess();
                    }
                });
        mSubscription.add(subscribe);
    }
}
