/*
 * Keeps the home screen's tab bar in step with bus events through three RxBus subscriptions made
 * in subscribe() and cancelled together by unsubscribe(). Six badge-related event types are merged
 * into one stream that only asks the view to redraw badges. Permission events re-read
 * R1UserManager and rebuild the tabs only when the boolean differs from the cached mHasPermission.
 * A logout closes the screen. All callbacks are observed on the main thread, so checkPermission
 * and the view calls never run concurrently.
 */
package com.evrovan.teemo.r1.business.home;

import com.evrovan.teemo.r1.bean.datasource.TeemoStatus;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.bean.tcp.data.ChatNum;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.bean.tcp.data.PermissionChanged;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.ChatRefreshMsg;
import com.evrovan.teemo.r1.bus.message.LogoutMessage;
import com.evrovan.teemo.r1.bus.message.RedPointChange;
import com.evrovan.teemo.r1.bus.message.TmAssistantRedPoint;
import com.evrovan.teemo.r1.manager.R1UserManager;
import com.evrovan.teemo.r1.utils.LogUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter of the home screen. It listens on RxBus for the events that change what the tab bar
 * shows: red points and the unread chat count, the user's control permission (which decides
 * whether the TeemoHome tab exists) and logout.
 */
public class HomePresenter implements HomeContract.Presenter {

    /**
     * Used only as the log tag in checkPermission.
     */
    private static final String TAG = HomePresenter.class.getSimpleName();

    private HomeContract.View mView;
    /**
     * Cleared rather than unsubscribed in unsubscribe(), so the same presenter can call
     * subscribe() again later.
     */
    private CompositeSubscription mSubscriptions;

    /**
     * The permission the tabs were last built for.
     */
    private boolean mHasPermission;

    public HomePresenter(HomeContract.View view) {
        mView = view;
        mSubscriptions = new CompositeSubscription();
    }

    @Override
    public HomeContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        // The view builds its tabs right after subscribe() with the same permission read here.
        mHasPermission = R1UserManager.getInstance().hasPermission();

        // Every event that changes a cached badge value: unread chats, the assistant, the
        // TeemoHome badges, join-family applications and the device list.
        Subscription redPointSubs = Observable.<Object>merge(
                RxBus.getDefault().toObservable(ChatNum.class),
                RxBus.getDefault().toObservable(ChatRefreshMsg.class),
                RxBus.getDefault().toObservable(TmAssistantRedPoint.class),
                RxBus.getDefault().toObservable(RedPointChange.class),
                RxBus.getDefault().toObservable(NoticeTcpMessage.class),
                RxBus.getDefault().toObservable(TeemoStatus.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object event) {
                        // The payload is ignored and every event causes one redraw; a burst of
                        // five events redraws five times.
                        mView.checkTabRedPoint();
                    }
                });
        mSubscriptions.add(redPointSubs);

        // A TCP permission change has already been written into R1UserManager when it is posted;
        // a refreshed UserInfo may carry a new permission too.
        Subscription permissionSubs = Observable.<Object>merge(
                RxBus.getDefault().toObservable(PermissionChanged.class),
                RxBus.getDefault().toObservable(UserInfo.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object event) {
                        // Tabs are rebuilt first, if needed, so the badge redraw that follows
                        // applies to the current tab set.
                        checkPermission();
                        mView.checkTabRedPoint();
                    }
                });
        mSubscriptions.add(permissionSubs);

        Subscription logoutSubs = RxBus.getDefault().toObservable(LogoutMessage.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LogoutMessage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(LogoutMessage logoutMessage) {
                        // Closing the screen is the only reaction to a logout; this presenter's
                        // subscriptions end when the view calls unsubscribe().
                        mView.finishSelf();
                    }
                });
        mSubscriptions.add(logoutSubs);
    }

    @Override
    public void unsubscribe() {
        mSubscriptions.clear();
    }

    /**
     * The tabs are rebuilt only when the permission really changed, because a rebuild also
     * switches back to the default page.
     */
    private void checkPermission() {
        // Example: the tabs were built with mHasPermission false and a PermissionChanged arrives
        // while hasPermission() now returns true. The log shows "false -> true", the cached value
        // is updated and updateTabByPermission runs once. A second event of the same kind then
        // finds both values equal and does nothing.
        boolean hasPermission = R1UserManager.getInstance().hasPermission();
        if (hasPermission != mHasPermission) {
            LogUtils.d(TAG, "permission changed:" + mHasPermission + " -> " + hasPermission);
            // The cache is updated before the view is called, so the next event compares against
            // the permission the tabs are being rebuilt for.
            mHasPermission = hasPermission;
            mView.updateTabByPermission();
        }
    }
}
