/*
 * Bridges RxBus events to TcpCore and to TcpService's handler. subscribe() registers seven bus
 * listeners, and unsubscribe() clears all of them from one CompositeSubscription. Outgoing
 * messages and ping events go to TcpCore.send, while logout and connect events call
 * TcpCore.setEnable directly. App foreground/background and EnableTcp events post ENABLE or
 * delayed DISABLE messages to the handler, and a TcpError with code 4 posts a new login message
 * back onto the bus. Each subscribe() call adds a fresh set of listeners, so it should be paired
 * with one unsubscribe().
 */
package com.evrovan.teemo.r1.tcp;

import android.content.Context;
import android.os.Handler;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.TcpLoginRequest;
import com.evrovan.teemo.r1.bean.tcp.data.LogOutAction;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.AppStatus;
import com.evrovan.teemo.r1.bus.message.ConnectTcp;
import com.evrovan.teemo.r1.bus.message.EnableTcp;
import com.evrovan.teemo.r1.bus.message.tcp.TcpError;
import com.evrovan.teemo.r1.bus.message.tcp.TcpPing;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.UUIDUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 用来维持Tcp层和Rxbus 消息总线的关系
 */

public class TcpPresenter implements BasePresenter {

    private final static String TAG = TcpPresenter.class.getSimpleName();

    private TcpCore mCore;

    /**
     * Holds every subscription made in subscribe(). clear() unsubscribes them but leaves the
     * composite usable for a later subscribe().
     */
    private CompositeSubscription mSubscriptions;

    private Context mContext;

    //处理APP前后台、网络变化引起的心跳变化
    private Handler mHandler;

    /**
     * handler is expected to understand TcpService.DISABLE and TcpService.ENABLE.
     */
    public TcpPresenter(Context context, TcpCore core, Handler handler) {
        this.mCore = core;
        this.mContext = context;
        this.mHandler = handler;
        mSubscriptions = new CompositeSubscription();
        LogUtils.d(TAG, "test ANR TcpPresenter was inited:" + Thread.currentThread().getName());
    }

    @Override
    public void subscribe() {
        // observeOn(newThread) gives this subscription one worker thread, so messages reach
        // TcpCore off the posting thread but still in order.
        Subscription send = RxBus.getDefault().toObservable(TcpSendMessage.class)
                .observeOn(Schedulers.newThread())
                .subscribe(new Subscriber<TcpSendMessage>() {
                    @Override
                    public void onCompleted() {

                    }

                    // An error from the bus ends this subscription, and nothing here restarts it.
                    // The same holds for every listener below.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TcpSendMessage tcpSendMessage) {
                        mCore.send(tcpSendMessage);
                    }
                });
        mSubscriptions.add(send);

        Subscription ping = RxBus.getDefault().toObservable(TcpPing.class).observeOn(Schedulers.newThread())
                .subscribe(new Subscriber<TcpPing>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TcpPing tcpPing) {
                        // Each TcpPing becomes a PING-command TcpSendMessage sent straight to
                        // TcpCore rather than re-posted on the bus.
                        TcpSendMessage pingMesssage = new TcpSendMessage(TcpConstants.PING, null, "ping");
                        mCore.send(pingMesssage);
                    }
                });
        mSubscriptions.add(ping);

        Subscription appStatus = RxBus.getDefault().toObservable(AppStatus.class)
                .observeOn(Schedulers.newThread())
                .subscribe(new Subscriber<AppStatus>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(AppStatus appStatus) {
                        // stauts 0 schedules DISABLE 2000 ms later instead of disabling at once;
                        // values other than 0 and 1 are ignored. Example: background at 0 s and
                        // foreground at 1 s removes the pending DISABLE and sends no ENABLE,
                        // because the connection was never disabled. Foreground at 3 s finds no
                        // pending message and sends ENABLE.
                        if (appStatus.stauts == 0) {
                            // APP切换到后台时，2s后关闭tcp连接
                            mHandler.sendEmptyMessageDelayed(TcpService.DISABLE, 2 * 1000);
                            LogUtils.d(TAG+"_R1_Tcp","receive AppStatus_APP_BACKGROUD,2s后 DISABLE TCP");
                        } else if (appStatus.stauts == 1) {
                            // 应该在APP前台突然切换后台再快速切回前台时，不应该断开tcp
                            // 如果已经发了2s 的延时关闭消息，则移除
                            if(mHandler.hasMessages(TcpService.DISABLE)){
                                mHandler.removeMessages(TcpService.DISABLE);
                                LogUtils.d(TAG+"_R1_Tcp","receive AppStatus_APP_FORGROUD,just RemoveMessage - DISABLE");
                            }else {
                                mHandler.sendEmptyMessage(TcpService.ENABLE);
                                LogUtils.d(TAG+"_R1_Tcp","receive AppStatus_APP_FORGROUD,ENABLE TCP");
                            }

                        }
                    }
                });
        mSubscriptions.add(appStatus);

        // Unlike most listeners here, this one is delivered on the main thread. Removing both
        // pending codes before sending leaves at most one queued ENABLE, however many EnableTcp
        // events arrive.
        Subscription enableTcp = RxBus.getDefault().toObservable(EnableTcp.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EnableTcp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(EnableTcp enableTcp) {
                        //移除切前台2s后断开tcp心跳
                        mHandler.removeMessages(TcpService.DISABLE);
                        mHandler.removeMessages(TcpService.ENABLE);
                        mHandler.sendEmptyMessage(TcpService.ENABLE);
                    }
                });
        mSubscriptions.add(enableTcp);

        Subscription logoutAction = RxBus.getDefault().toObservable(LogOutAction.class)
                .observeOn(Schedulers.newThread())
                .subscribe(new Subscriber<LogOutAction>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(LogOutAction logOutAction) {
                        LogUtils.d(TAG+"_R1_Tcp","LogOutAction mCore.setEnable(false)");
                        // Disables directly through TcpCore, bypassing the handler, so any pending
                        // DISABLE or ENABLE message stays queued.
                        mCore.setEnable(false);
                    }
                });
        mSubscriptions.add(logoutAction);

        Subscription tcpConnectSubscription = RxBus.getDefault().toObservable(ConnectTcp.class)
                .observeOn(Schedulers.newThread())
                .subscribe(new Subscriber<ConnectTcp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ConnectTcp connectTcp) {
                        LogUtils.d(TAG+"_R1_Tcp","LogOutAction mCore.setEnable(true),重新连接tcp");
                        // Enables directly through TcpCore, and again leaves pending handler
                        // messages untouched.
                        mCore.setEnable(true);
                    }
                });
        mSubscriptions.add(tcpConnectSubscription);

        // This subscription is added to mSubscriptions, so unsubscribe() cancels it.
        Subscription tcpErrorSubscription = RxBus.getDefault().toObservable(TcpError.class).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TcpError>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TcpError tcpError) {
                        // Code 4 posts a new login message to the bus, where the send listener
                        // above forwards it to TcpCore. Unlike TcpCore.login, no token or user id
                        // check is made first. Other codes are ignored.
                        if(tcpError.code==4){
                            TcpLoginRequest loginRequestData = new TcpLoginRequest(UUIDUtils.getDeviceId(),
                                    LoginRepository.getInstance().getToken(), "android", "1.0",
                                    "" + System.currentTimeMillis(),
                                    LoginRepository.getInstance().getUserId(), "" + AppInfoUtils.getVersionCode());
                            RxBus.getDefault().post(loginRequestData.getTcpSendMessage());
                        }
                    }
                });
        mSubscriptions.add(tcpErrorSubscription);
    }

    @Override
    public void unsubscribe() {
        // Pending handler messages are left in place; TcpService removes them itself on destroy.
        mSubscriptions.clear();
    }

    @Override
    public BaseView getView() {
        return null;
    }
}
