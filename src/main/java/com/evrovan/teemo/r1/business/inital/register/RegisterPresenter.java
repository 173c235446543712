/*
 * Runs the register screen's two network calls on the io scheduler and reports back to the view on
 * the main thread. Every subscription goes into one CompositeSubscription that unsubscribe() ends,
 * so the view's onDestroy cancels requests still in flight and the bus listener. A successful
 * register stores the token and user id, asks for fresh user info and logs in over TCP; the first
 * UserInfo event on the bus is what subscribe() waits for to move the view on.
 */
package com.evrovan.teemo.r1.business.inital.register;

import android.text.TextUtils;

import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.RegisterResult;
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

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Registers a new phone account: /register/mobile/captcha.do sends the SMS captcha and
 * /register/mobile/reg.do creates the account. The password is sent as its MD5, as the password
 * login does. After registering, the user is logged in like after a password login, and the view
 * routes on once the user info is on the bus.
 */
public class RegisterPresenter implements RegisterContract.Presenter {

    private static final String TAG = RegisterPresenter.class.getSimpleName();

    private RegisterContract.View mView;
    private RequestService mRequestService;
    /**
     * Once unsubscribe() has run, RxJava unsubscribes anything added later at once, so a presenter
     * cannot be reused after that.
     */
    private CompositeSubscription compositeSubscription;

    public RegisterPresenter(RegisterContract.View view) {
        mView = view;
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public RegisterContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        // take(1): the first UserInfo posted after subscribe() triggers the TCP login and the
        // jump, and then the listener ends.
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
                        LogUtils.d(TAG, "register receive userInfo message error:" + e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfo info) {
                        // Token and user id come from LoginRepository, where a successful register
                        // stores them before asking for user info.
                        final TcpLoginRequest loginRequestData = new TcpLoginRequest(UUIDUtils.getDeviceId(), LoginRepository.getInstance().getToken(), "android", "1.0", "" + System.currentTimeMillis(), LoginRepository.getInstance().getUserId(), "" + AppInfoUtils.getVersionCode());
                        TcpSendMessage sendMessage = loginRequestData.getTcpSendMessage();
                        // The login frame is posted before the jump, using whatever token and user
                        // id are stored at that moment.
                        RxBus.getDefault().post(sendMessage);
                        getView().jumpActivity();
                    }
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void unsubscribe() {
        compositeSubscription.unsubscribe();
    }

    private RequestService getRequestService() {
        // Built on first use and reused for both requests.
        if (mRequestService == null) {
            mRequestService = HttpManager.getDefaultInstance().getDefaultService();
        }
        return mRequestService;
    }

    @Override
    public void getCaptcha(String phoneNumber) {
        Subscription subscription = getRequestService().getVerifyCode(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "getCaptcha error:" + e.getMessage());
                        showError(e);
                        // A failed request re-enables the captcha button at once, since no
                        // countdown was started to do it.
                        getView().enableCaptchaBtn(true);
                    }

                    @Override
                    public void onNext(HttpResult<String> result) {
                        // Any delivered result starts the countdown, whatever its code; the button
                        // stays off until the countdown ends.
                        getView().startCountDown();
                    }
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void register(String phoneNumber, String password, String captcha) {
        // Only the MD5 of the password leaves the device; phone number and captcha are sent as
        // given.
        Subscription subscription = getRequestService().register(phoneNumber, MD5Utils.encodeMD5String(password), captcha)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<RegisterResult>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "register error:" + e.getMessage());
                        // Register failures do not touch the captcha button, so its countdown
                        // keeps running.
                        showError(e);
                    }

                    @Override
                    public void onNext(HttpResult<RegisterResult> result) {
                        // Both a 200 code and non-null data are needed; otherwise the screen is
                        // left unchanged.
                        if (result.getCode() == 200 && result.getData() != null) {
                            RegisterResult registerResult = result.getData();
                            PushActionManager.getInstance().init(MyApplication.getInstance());
                            // Token and user id are saved before updateUserInfo and loginTcp,
                            // which read them from LoginRepository; loginTcp skips the frame
                            // without a token and a positive user id.
                            LoginRepository.getInstance().saveToken(registerResult.token);
                            LoginRepository.getInstance().saveUserId(registerResult.user_id);
                            UserRepository.getInstance().updateUserInfo();
                            loginTcp();
                            LogUtils.d(TAG, "register success:" + registerResult.user_id);
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * Server errors show the server's message; anything else shows the network error.
     */
    private void showError(Throwable e) {
        if (e instanceof MyHttpException) {
            getView().showError(((MyHttpException) e).msg);
        } else {
            getView().showError("网络异常");
        }
    }

    /**
     * 0 or 3: not connected, so connect (the connection logs in); 1: connected, so send the login
     * frame.
     */
    private void loginTcp() {
        int currentTcpStatus = TcpManager.getInstance().getTcpState();
        // Any state other than 0, 1 or 3 posts nothing.
        if (currentTcpStatus == 0 || currentTcpStatus == 3) {
            RxBus.getDefault().post(new ConnectTcp());
        } else if (currentTcpStatus == 1) {
            String token = LoginRepository.getInstance().getToken();
            long userId = LoginRepository.getInstance().getUserId();
            // Example: after a register that saved user id 42 and a token, the frame is posted; an
            // empty token or an id of 0 posts nothing.
            if (!TextUtils.isEmpty(token) && userId > 0) {
                TcpLoginRequest loginRequestData = new TcpLoginRequest(UUIDUtils.getDeviceId(), token, "android", "1.0", "" + System.currentTimeMillis(), userId, "" + AppInfoUtils.getVersionCode());
                RxBus.getDefault().post(loginRequestData.getTcpSendMessage());
            }
        }
    }
}
