/*
 * Runs a friend search by phone number for a FriendSearchContract.View and turns the result into
 * an empty state, a list, or an error message. The repository call runs on the io scheduler with
 * callbacks on the main thread. Its Subscription is held in a CompositeSubscription that
 * unsubscribe clears.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendsearch;

import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.FriendSearch;
import com.evrovan.teemo.r1.datasource.repository.FriendRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FriendSearchPresenter implements FriendSearchContract.Presenter {

    private FriendSearchContract.View mView;

    // 用来保存Subscription 在适合的时机来取消订阅
    private CompositeSubscription mSubscriptions;

    public FriendSearchPresenter(FriendSearchContract.View view) {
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
        mSubscriptions.clear();
    }


    /**
     * Each call adds its own subscription alongside any earlier one still running.
     */
    public void search(String userId, String phoneNumber) {
        Subscription subscription = FriendRepository.getInstance().searchFriend(userId, phoneNumber).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FriendSearch>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a MyHttpException reaches the view through showError; any other
                        // error is just printed and the view gets no callback.
                        if (e instanceof MyHttpException) {
                            MyHttpException exception = (MyHttpException) e;
                            mView.showError(exception.msg);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(List<FriendSearch> friendSearch) {
                        // An empty list goes to showEmpty; any non-empty list is passed to
                        // showList as received.
                        if (friendSearch.size() == 0) {
                            mView.showEmpty();
                        } else {
                            mView.showList(friendSearch);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }


}
