/*
 * Performs the HTTP password login, then the TCP login, and drives the fragment's navigation.
 * login sends the phone number, an MD5 encoding of the password and the device id. On a 200 result
 * it starts push, stores the token and user id, asks UserRepository to refresh user info, and
 * calls loginTcp. Separately, subscribe waits on RxBus for the first UserInfo, posts a TCP login
 * frame, and tells the view to navigate. All subscriptions share one CompositeSubscription, and
 * unsubscribe disposes it as a whole.
 */
package com.evrovan.teemo.r1.business.inital.password;

import android.text.TextUtils;

import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.LogInResult;
import com.evrovan.teemo.r1.bean.datasource.TcpLoginRequest;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.ConnectTcp;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.tcp.TcpManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.MD5Utils;
import com.evrovan.teemo.r1.utils.UUIDUtils;
import com.evrovan.teemo.r1.utils.ViewUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Navigation happens only through the bus listener set up by subscribe, so subscribe must run
 * before a login can finish.
 */
public class PasswordPresenter implements PasswordContract.Presenter {

    private static final String TAG = PasswordPresenter.class.getSimpleName();
    public PasswordContract.View mView;

    /**
     * Fetched anew from HttpManager on every login call, and null until the first call.
     */
    public RequestService mRequestService;
    /**
     * In RxJava 1, after unsubscribe anything later added here is disposed at once, so a presenter
     * cannot be reused after unsubscribe.
     */
    public CompositeSubscription compositeSubscription;

    public PasswordPresenter(PasswordContract.View view) {
        this.mView = view;
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public PasswordContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        Subscription subscription = RxBus.getDefault()
                .toObservable(UserInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe(new Subscriber<UserInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG,"test login receive userInfo message error:"+e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfo info) {
                        LogUtils.d(TAG,"test login receive userInfo message");
                        // The frame carries the device id, the stored token, the fixed strings
                        // "android" and "1.0", the current millisecond time as text, the stored
                        // user id, and the app version code as text.
                        final TcpLoginRequest loginRequestData = new TcpLoginRequest(UUIDUtils.getDeviceId(), LoginRepository.getInstance().getToken(), "android", "1.0", "" + System.currentTimeMillis(), LoginRepository.getInstance().getUserId(),"" + AppInfoUtils.getVersionCode());
                        TcpSendMessage sendMessage = loginRequestData.getTcpSendMessage();
                        RxBus.getDefault().post(sendMessage);
                        // Navigation follows the frame post at once; it does not wait for any TCP
                        // reply.
                        getView().jumpActivity();
                        LogUtils.d(TAG, "login tcp : toJsoin-" + loginRequestData.toJsonStr());
                    }
                });
        compositeSubscription.add(subscription);
    }


    @Override
    public void unsubscribe() {
        compositeSubscription.unsubscribe();
    }

    @Override
    public void login(String phoneNumber, String password) {
        LogUtils.d(TAG,"test login phone:"+phoneNumber);
        mRequestService = HttpManager.getDefaultInstance().getDefaultService();
        // The network call runs on the io scheduler and its callbacks on the main thread, so
        // onError and onNext may touch the UI.
        Subscription subscription = mRequestService.login(phoneNumber,MD5Utils.encodeMD5String(password), UUIDUtils.getDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<LogInResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a MyHttpException shows a toast; every other failure is just
                        // logged.
                        if (e instanceof MyHttpException) {
                            MyHttpException myHttpException = (MyHttpException) e;
                            int code = myHttpException.code;
                            String msg = myHttpException.msg;
                            // Code 20206 replaces the server text with a fixed wrong-password
                            // message; every other code shows the server's msg unchanged.
                            if (code == 20206) {
                                msg = "密码不正确,请重新输入";
                            }
                            ViewUtils.showToast(msg);
                        }
                        LogUtils.d(TAG,"test login error:"+e.getMessage());
                    }

                    @Override
                    public void onNext(HttpResult<LogInResult> logInResultHttpResult) {
                        // Only code 200 continues; any other code ends here with no toast and no
                        // log.
                        if(logInResultHttpResult.getCode() == 200){
                            PushActionManager.getInstance().init(MyApplication.getInstance());
                            LogInResult result = logInResultHttpResult.getData();
                            // The token and user id are saved before loginTcp runs, because it
                            // reads both back from LoginRepository to decide on and build the
                            // frame.
                            LoginRepository.getInstance().saveToken(result.getToken());
                            LoginRepository.getInstance().saveUserId(result.getUser_id());
                            UserRepository.getInstance().updateUserInfo();
                            loginTcp();
                            LogUtils.d(TAG,"test login success:"+result.getUser_id());
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }


    public void loginTcp(){
        // For example, state 3 only posts ConnectTcp, while state 1 with a stored token and user
        // id 42 posts a login frame. Any other state does nothing.
        int currentTcpStatus = TcpManager.getInstance().getTcpState();
        // 0、3：未连接，需重新连接；1：已连接，发送登录帧
        if(currentTcpStatus == 0 || currentTcpStatus == 3) {
            ConnectTcp connectTcp = new ConnectTcp();
            RxBus.getDefault().post(connectTcp);
            LogUtils.d(TAG + "_R1_Tcp", "tcpState:" + currentTcpStatus + ",loginTcp - tcp未连接，重新连接tcp");
        }else if(currentTcpStatus == 1){
            LogUtils.d(TAG + "_R1_Tcp", "tcpState:" + currentTcpStatus + ",loginTcp - tcp已连接，发送tcp 登录帧");
            String token = LoginRepository.getInstance().getToken();
            long userId = LoginRepository.getInstance().getUserId();
            // A frame is sent only when the token is non-empty and the user id is positive;
            // otherwise the connected socket stays unauthenticated here.
            if(!TextUtils.isEmpty(token) && userId > 0) {
                final TcpLoginRequest loginRequestData = new TcpLoginRequest(UUIDUtils.getDeviceId(), LoginRepository.getInstance().getToken(), "android", "1.0", "" + System.currentTimeMillis(), LoginRepository.getInstance().getUserId(), "" + AppInfoUtils.getVersionCode());
                TcpSendMessage sendMessage = loginRequestData.getTcpSendMessage();
                RxBus.getDefault().post(sendMessage);
            }
        }
    }

}
