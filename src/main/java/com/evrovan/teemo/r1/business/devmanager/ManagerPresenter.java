package com.evrovan.teemo.r1.business.devmanager;

import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.bean.tcp.data.AppStoreItemUpdate;
import com.evrovan.teemo.r1.bean.tcp.data.FriendApplyEvent;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.TeemoUnbindMessage;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Keeps every Rx subscription in one composite so unsubscribe can release them all together.
 */
public class ManagerPresenter implements ManagerContract.Presenter {

    private final ManagerContract.View mView;
    private final CompositeSubscription subscriptions;

    public ManagerPresenter(ManagerContract.View view) {
        mView = view;
        subscriptions = new CompositeSubscription();
    }

    /**
     * Loads on an IO thread and delivers on the main thread, because showMember touches views.
     * Errors are only printed, so a failed load leaves the screen as it was.
     */
    public void getMember(String userId) {
        Subscription subscribe = UserRepository.getInstance().getMember(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Member>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Member member) {
                        // The emitted member is ignored by the fragment, which redraws from its
                        // own copy.
                        mView.showMember(member);
                    }
                });
        subscriptions.add(subscribe);
    }

    @Override
    public ManagerContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        Subscription subscription = RxBus.getDefault().toObservable(TeemoUnbindMessage.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TeemoUnbindMessage>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(TeemoUnbindMessage teemoUnbindMessage) {
                        // Unbinding the device closes the host activity, because this screen has
                        // nothing left to manage.
                        mView.finish();
                    }
                });
        subscriptions.add(subscription);

        Subscription subscription1 = RxBus.getDefault().toObservable(AppStoreItemUpdate.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppStoreItemUpdate>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(AppStoreItemUpdate appStoreItemUpdate) {
                        getView().updateRedPoint();
                    }
                });
        subscriptions.add(subscription1);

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
                        getView().updateRedPoint();
                    }
                });
        subscriptions.add(subscription2);
    }

    @Override
    public void unsubscribe() {
        // clear() unsubscribes everything but keeps the composite usable, so subscribe can be
        // called again afterwards.
        subscriptions.clear();
    }

    @Override
    public void updateUserInfo() {
        UserRepository.getInstance().updateUserInfo();
    }
}
