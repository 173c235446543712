/*
 * Presenter for the Me tab. subscribe opens three RxBus streams: user refreshes, badge events and
 * family exit. getUserInfo adds a one-off load from UserRepository. Every stream runs on the io
 * scheduler and delivers on the main thread, so the view is only touched there. All of them share
 * one CompositeSubscription, which unsubscribe clears.
 */
package com.evrovan.teemo.r1.business.home.mine;

import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.FamilyExitMessage;
import com.evrovan.teemo.r1.bus.message.TmAssistantRedPoint;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter of the "Me" tab: loads the user shown at the top, follows user refreshes, the badge
 * events of its rows and the user leaving the family.
 */
public class MinePresenter implements MineContract.Presenter {

    private MineContract.View mView;
    /**
     * Holds every stream opened by subscribe and getUserInfo; clear in unsubscribe cancels them
     * all but leaves the composite usable for a later subscribe.
     */
    private CompositeSubscription mSubscriptions;

    public MinePresenter(MineContract.View view) {
        mView = view;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public MineContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        // A refreshed user (for example after editing the profile) is shown at once.
        Subscription userSubs = RxBus.getDefault().toObservable(UserInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        // A user with no profile is ignored, so the view is never asked to show a
                        // user without one.
                        if (userInfo != null && userInfo.profile != null) {
                            mView.showUserInfo(userInfo);
                        }
                    }
                });
        mSubscriptions.add(userSubs);

        // Assistant messages and join-family applications change the badges of this tab.
        Subscription redPointSubs = Observable.<Object>merge(
                RxBus.getDefault().toObservable(TmAssistantRedPoint.class),
                RxBus.getDefault().toObservable(NoticeTcpMessage.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error ends this stream, so badges stop updating until subscribe is
                        // called again.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object event) {
                        mView.refreshRedPoint();
                    }
                });
        mSubscriptions.add(redPointSubs);

        Subscription exitSubs = RxBus.getDefault().toObservable(FamilyExitMessage.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FamilyExitMessage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(FamilyExitMessage familyExitMessage) {
                        // Every exit event reaches the view; the message itself carries nothing
                        // this presenter reads.
                        mView.exitFamily();
                    }
                });
        mSubscriptions.add(exitSubs);
    }

    @Override
    public void unsubscribe() {
        // clear unsubscribes every stream, including a user load still in flight, so no callback
        // reaches a detached view.
        mSubscriptions.clear();
    }

    /**
     * Shows the cached user first, then the one from the server (GET /user/info/get.do).
     */
    @Override
    public void getUserInfo() {
        Subscription subscription = UserRepository.getInstance().getUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        // Each emission that has a profile is shown, so the view can be updated
                        // twice: once from the cache and once from the server.
                        if (userInfo != null && userInfo.profile != null) {
                            mView.showUserInfo(userInfo);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }
}
