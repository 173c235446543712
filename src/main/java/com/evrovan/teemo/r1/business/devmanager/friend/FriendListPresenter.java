/*
 * Connects FriendRepository and RxBus to a FriendContract.View. Each request runs on the io
 * scheduler and delivers on the Android main thread, so every view callback runs on the UI thread.
 * All subscriptions, including the two bus listeners added by subscribe(), go into one
 * CompositeSubscription. unsubscribe() clears it, which cancels in-flight requests and bus
 * delivery. List-load errors are either shown or only printed, while handlerFriend errors become a
 * code and message for the view.
 */
package com.evrovan.teemo.r1.business.devmanager.friend;

import com.evrovan.teemo.r1.bean.datasource.FriendResult;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.PendingFriend;
import com.evrovan.teemo.r1.bean.tcp.data.FriendApplyEvent;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.datasource.repository.FriendRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FriendListPresenter implements FriendContract.Presenter {

    private FriendContract.View mView;
    private FriendRepository mRepository;
    /**
     * clear() cancels the held subscriptions but leaves the composite usable, so requests made
     * after unsubscribe are still added and run.
     */
    private CompositeSubscription mSubscription;

    public FriendListPresenter(FriendContract.View v) {
        mView = v;
        mRepository = FriendRepository.getInstance();
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void getFriendList(String user_id) {
        // A null result is ignored; otherwise friends.friends goes to the view as it is.
        Subscription subscrib = mRepository.getFriends(user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FriendResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // MyHttpException carries its own msg field; any other error falls back to
                        // getMessage, which can be null.
                        if(e instanceof MyHttpException){
                            mView.showError(((MyHttpException) e).msg);
                        }else{
                            mView.showError(e.getMessage());
                        }

                    }

                    @Override
                    public void onNext(FriendResult friends) {
                        if(friends != null)
                        mView.showFriendList(friends.friends);
                    }
                });

        mSubscription.add(subscrib);
    }

    @Override
    public void getPendingList(final String user_id) {
        // Errors here are only printed, so the view gets no callback and keeps its previous lists.
        Subscription subscription = FriendRepository.getInstance().getPendingFriends(user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PendingFriend>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PendingFriend> friends) {
                        // Sets the cached apply count to the list size, overwriting any local
                        // decrement; for example, 3 pending stores 3. The view is called even when
                        // the list is null.
                        if(friends != null){
                            CacheVariableUtils.getInstance().setR1FriendApplyNums(user_id,friends.size());
                        }
                        mView.showPendingList(friends);
                    }
                });

        mSubscription.add(subscription);
    }

    @Override
    public void handlerFriend(String user_id, long friend_id, long request_id, final int value, String nick_name) {
        Subscription sub = FriendRepository.getInstance().handlerFriend(user_id, friend_id, request_id, value, nick_name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(e instanceof MyHttpException) {
                            MyHttpException httpException = (MyHttpException)e;
                            mView.handlerFail(httpException.code, httpException.msg);
                        }else{
                            // Non-HTTP errors are reported with code -1, so the view can tell them
                            // apart from server codes.
                            mView.handlerFail(-1, e.getMessage());
                        }

                    }

                    @Override
                    public void onNext(HttpResult friends) {
                        mView.handlerSuccess(value);
                    }
                });

        mSubscription.add(sub);
    }

    @Override
    public FriendContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        // Bus FriendResult posts follow the same showFriendList path as a direct load. Each call
        // to subscribe adds another pair of listeners, so it is meant to be called once.
        Subscription subscrib = RxBus.getDefault().toObservable(FriendResult.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FriendResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(FriendResult friends) {
                        if(friends != null)
                        mView.showFriendList(friends.friends);
                    }
                });

        mSubscription.add(subscrib);

        // FriendApplyEvent posts are forwarded unfiltered; the view decides whether to reload.
        Subscription subscription2 = RxBus.getDefault().toObservable(FriendApplyEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FriendApplyEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(FriendApplyEvent friendApplyEvent) {
                            FriendListPresenter.this.getView().onFriendEvent(friendApplyEvent);
                    }
                });

        mSubscription.add(subscription2);

    }

    @Override
    public void unsubscribe() {
        mSubscription.clear();
    }
}
