/*
 * Drives the single friend-request screen through two streams that share one
 * CompositeSubscription. subscribe listens on the app-wide RxBus for FriendApplyEvent. When an
 * event's userId matches the one given at construction, it toasts the outcome and asks the view to
 * exit. handlerFriend sends the agree or ignore choice through FriendRepository. It reports
 * success with the same value, or failure with a code and a message.
 */
package com.evrovan.teemo.r1.business.devmanager.friend.friendapply;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.tcp.data.FriendApplyEvent;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.datasource.repository.FriendRepository;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.utils.ViewUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FriendApplyPresenter implements FriendApplyContract.Presenter {

    private FriendApplyContract.View mView;
    /**
     * Device user id that incoming bus events are compared against.
     */
    private String userId;
    /**
     * Created when the field is initialised, so subscribe and handlerFriend can add to it right
     * away; clear() leaves it reusable.
     */
    private CompositeSubscription compositeSubscription =  new CompositeSubscription();

    public FriendApplyPresenter(FriendApplyContract.View mView, String userId) {
        this.mView = mView;
        this.userId = userId;

    }

    @Override
    public FriendApplyContract.View getView() {
        return mView;
    }

    /**
     * Each call registers a separate bus listener on the composite; the fragment calls it once, in
     * onCreate.
     */
    @Override
    public void subscribe() {
        //接收申请通过和拒绝消息
       Subscription rxSubscription = RxBus.getDefault().toObservable(FriendApplyEvent.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FriendApplyEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is only printed, and by the Rx contract this subscriber
                        // receives no further events afterwards.
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(FriendApplyEvent friendApplyEvent) {
                        // Only an event for the R1 whose request is shown closes this screen.
                        if(friendApplyEvent.userId.equals(userId)) {
                            // An eventType of 1 shows the approved toast, and any other type shows
                            // the rejected toast.
                            if(friendApplyEvent.eventType == 1) {
                                ViewUtils.showToast("好友申请已通过");
                            } else {
                                ViewUtils.showToast("好友申请被拒绝");
                            }
                            // exit finishes the host activity, so a decision reported by a bus
                            // event also closes this screen.
                            FriendApplyPresenter.this.getView().exit();
                        }
                    }
                });
        compositeSubscription.add(rxSubscription);

    }

    @Override
    public void unsubscribe() {
        compositeSubscription.clear();
    }

    @Override
    public void handlerFriend(String user_id, long friend_id, long requestId, int value, String nick_name) {
        Subscription subscribe = FriendRepository.getInstance().handlerFriend(user_id,friend_id,requestId,value,nick_name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // HTTP errors pass their own code and msg. Every other error passes code
                        // -1 with getMessage(); the view's code checks do not match -1, so it only
                        // shows the toast.
                        if(e instanceof MyHttpException) {
                            MyHttpException exception = (MyHttpException)e;
                            mView.handlerFail(exception.code,exception.msg);
                        } else {
                            mView.handlerFail(-1,e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(HttpResult friends) {
                        // value is captured from the method's argument, so success reports the
                        // same 1 or 0 that was sent; the HttpResult is not read.
                        mView.handlerSuccess(value);
                    }
                });
        compositeSubscription.add(subscribe);
    }

}
