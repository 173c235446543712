/*
 * Runs the two network calls behind the pending-friends screen and reports their results to its
 * view. Each call gets an Observable from FriendRepository, runs it on the io scheduler, and
 * delivers results on the Android main thread so the view can touch its widgets. Every
 * subscription goes into one CompositeSubscription, and unsubscribe cancels them together.
 * getPendingList splits results into empty and non-empty lists; handlerFriend echoes the chosen
 * value on success and passes a message on failure.
 */
package com.evrovan.teemo.r1.business.devmanager.friend;

import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.PendingFriend;
import com.evrovan.teemo.r1.datasource.repository.FriendRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FriendPendingPresenter implements FriendContract.PendingPresenter {
    private FriendContract.PendingView mView;
    /**
     * Holds every running request so that one unsubscribe call cancels them all.
     */
    private CompositeSubscription mSubscriptions;

    public FriendPendingPresenter(FriendContract.PendingView view) {
        mView = view;
        mSubscriptions = new CompositeSubscription();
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
        // clear() unsubscribes each held request but leaves the composite usable, so later calls
        // can still add to it.
        mSubscriptions.clear();
    }

    @Override
    public void getPendingList(String user_id) {
        Subscription subscribe = FriendRepository.getInstance().getPendingFriends(user_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PendingFriend>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load only prints the stack trace; the view gets no callback and
                        // keeps whatever it showed.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<PendingFriend> friends) {
                        // For example, a list of 0 items calls showEmpty, while a list of 3 items
                        // passes all 3 to showPendingList.
                        if (friends.size() == 0){
                            mView.showEmpty();
                        }else {
                            mView.showPendingList(friends);
                        }
                    }
                });
        mSubscriptions.add(subscribe);
    }

    /**
     * value is forwarded to the repository and echoed to handlerSuccess; the callers use 1 for
     * accept and 0 for reject.
     */
    public void handlerFriend(String user_id,long friend_id,long requestId, int value, String nick_name) {

        Subscription subscribe = FriendRepository.getInstance().handlerFriend(user_id,friend_id,requestId,value,nick_name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A MyHttpException carries its own msg field, which is used instead of
                        // getMessage(); other errors pass getMessage() as is.
                        if(e instanceof MyHttpException) {
                            mView.handlerFail(((MyHttpException) e).msg);
                        } else {
                            mView.handlerFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(HttpResult friends) {
                        // The HttpResult body is not read; any item emitted counts as success.
                        mView.handlerSuccess(value);
                    }
                });
        mSubscriptions.add(subscribe);
    }
}
