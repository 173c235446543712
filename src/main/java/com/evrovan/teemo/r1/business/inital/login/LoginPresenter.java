/*
 * Every login path ends in one of the view's jump methods or an error. Every request, including
 * the bus wait for user info, is held in one CompositeSubscription that unsubscribe cancels. A
 * third-party login must keep its order of steps: the provider returns a JSON answer, its sgid is
 * exchanged for a token, and the token and user id are saved. Only then is the bus wait
 * subscribed, followed by the user-info refresh and the TCP login.
 */
package com.evrovan.teemo.r1.business.inital.login;

import android.app.Activity;
import android.text.TextUtils;

import com.evrovan.passportsdk.ILoginManager;
import com.evrovan.passportsdk.PassportInternalConstant;
import com.evrovan.passportsdk.QQLoginManager;
import com.evrovan.passportsdk.WeChatLoginManager;
import com.evrovan.passportsdk.WeiboLoginManager;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bean.datasource.PassportLogin;
import com.evrovan.teemo.r1.bean.datasource.PhoneVerify;
import com.evrovan.teemo.r1.bean.datasource.TcpLoginRequest;
import com.evrovan.teemo.r1.bean.datasource.UserInfo;
import com.evrovan.teemo.r1.bean.social.httptmp.http.HttpIResponseUIListener;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.ConnectTcp;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.repository.UserRepository;
import com.evrovan.teemo.r1.datasource.service.RequestService;
import com.evrovan.teemo.r1.http.Exception.MyHttpException;
import com.evrovan.teemo.r1.http.HttpManager;
import com.evrovan.teemo.r1.tcp.TcpManager;
import com.evrovan.teemo.r1.utils.AppInfoUtils;
import com.evrovan.teemo.r1.utils.CacheVariableUtils;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.PhoneUtils;
import com.evrovan.teemo.r1.utils.UUIDUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Login screen logic. A phone number is checked and then looked up on the server
 * (/register/mobile/exist.do): a known number goes on to the password page, an unknown one to
 * registration. A QQ, Weibo or WeChat login goes through the passport SDK; its sgid is then
 * exchanged for an app token (/login/passport/login.do), and once the user info arrives the view
 * routes on.
 */
public class LoginPresenter implements LoginContract.Presenter {

    private static final String TAG = LoginPresenter.class.getSimpleName();

    /**
     * Values stored with CacheVariableUtils.setLastLoginType; 0 (the default) is a phone login.
     */
    private static final int LOGIN_TYPE_QQ = 1;
    private static final int LOGIN_TYPE_WEIBO = 2;
    private static final int LOGIN_TYPE_WEIXIN = 3;

    private LoginContract.View mView;
    private CompositeSubscription compositeSubscription;
    /**
     * Created on first use by getRequestService, then reused for every later request.
     */
    private RequestService mRequestService;

    public LoginPresenter(LoginContract.View view) {
        mView = view;
        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public LoginContract.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
    }

    @Override
    public void unsubscribe() {
        compositeSubscription.unsubscribe();
    }

    private RequestService getRequestService() {
        if (mRequestService == null) {
            mRequestService = HttpManager.getDefaultInstance().getDefaultService();
        }
        return mRequestService;
    }

    @Override
    public void clickEnter(String s) {
        // An invalid number stops here without a request. As after every answer below, the phone
        // button is enabled again so the user can retry.
        if (!PhoneUtils.isMobileNO(s)) {
            getView().showError("请输入正确的手机号");
            getView().enablePhoneBtn(true);
            return;
        }
        Subscription subscription = getRequestService().checkPhone(s)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<PhoneVerify>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "checkPhone error:" + e.getMessage());
                        if (e instanceof MyHttpException) {
                            getView().showError(((MyHttpException) e).msg);
                        } else {
                            getView().showLoginException(e);
                        }
                        getView().enablePhoneBtn(true);
                    }

                    @Override
                    public void onNext(HttpResult<PhoneVerify> result) {
                        PhoneVerify phoneVerify = result.getData();
                        // Unlike the other requests, the result code is not checked here. Only
                        // existed == 1 counts as a known number; a missing body or any other
                        // value, such as 0, leads to registration.
                        if (phoneVerify != null && phoneVerify.existed == 1) {
                            getView().jumpPasswordPage();
                        } else {
                            getView().jumpRegisterPage();
                        }
                        getView().enablePhoneBtn(true);
                    }
                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void loginQQ() {
        Activity activity = getView().getHostActivity();
        login(activity, QQLoginManager.getInstance(activity, Constants.PASSPORT_DEFAULT_QQ_APP_ID,
                Constants.PASSPORT_CLIENT_ID, Constants.PASSPORT_CLIENT_SECRET), LOGIN_TYPE_QQ);
    }

    @Override
    public void loginWebo() {
        Activity activity = getView().getHostActivity();
        login(activity, WeiboLoginManager.getInstance(activity, Constants.SINA_APP_ID,
                Constants.PASSPORT_CLIENT_ID, Constants.PASSPORT_CLIENT_SECRET), LOGIN_TYPE_WEIBO);
    }

    @Override
    public void loginWeixin() {
        Activity activity = getView().getHostActivity();
        login(activity, WeChatLoginManager.getInstance(activity, Constants.WEIXIN_APP_ID,
                Constants.PASSPORT_CLIENT_ID, Constants.PASSPORT_CLIENT_SECRET), LOGIN_TYPE_WEIXIN);
    }

    /**
     * Signs in through the provider and the passport server; the passport addresses kept in the
     * SDK's preferences (passport_url_config) win over its built-in ones.
     */
    private void login(Activity activity, ILoginManager loginManager, final int loginType) {
        PassportInternalConstant.refConfigUrl(activity);
        loginManager.login(activity, null, new HttpIResponseUIListener() {
            @Override
            public void onSuccess(JSONObject response) {
                // The map is read later for sgid, uniqname and large_avatar; a missing key gives
                // null.
                HashMap<String, String> info = parseData(response);
                LogUtils.d(TAG, "login passport success:" + loginType + "," + info.get("uniqname"));
                loginPassport(loginType, info);
            }

            @Override
            public void onFail(int code, String message) {
                LogUtils.d(TAG, "login passport fail:" + loginType + "," + code + "," + message);
                // A failed provider login only shows the message; nothing is stored and no request
                // is sent.
                getView().showError(message);
            }
        }, false);
    }

    /**
     * Exchanges the passport sgid for the app token. On success the login is stored, the user info
     * is fetched, and the view routes on once that info is on the bus.
     */
    private void loginPassport(final int loginType, final HashMap<String, String> info) {
        Map<String, String> params = new HashMap<>();
        // The server receives the sgid together with this device's id from UUIDUtils.
        params.put("sgid", info.get("sgid"));
        params.put("udid", UUIDUtils.getDeviceId());
        Subscription subscription = getRequestService().passportLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult<PassportLogin>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d(TAG, "passportLogin error:" + e.getMessage());
                        if (e instanceof MyHttpException) {
                            getView().showError(((MyHttpException) e).msg);
                        } else {
                            getView().showLoginException(e);
                        }
                    }

                    @Override
                    public void onNext(HttpResult<PassportLogin> result) {
                        // A non-200 code or empty data does nothing: no message is shown and no
                        // token is stored.
                        if (result.getCode() == 200 && result.getData() != null) {
                            PassportLogin passportLogin = result.getData();
                            // Push is initialised only after a successful exchange. The token and
                            // user id are saved before waitUserInfo, updateUserInfo and loginTcp
                            // run, because all three read them back from LoginRepository.
                            PushActionManager.getInstance().init(MyApplication.getInstance());
                            LoginRepository.getInstance().saveToken(passportLogin.token);
                            LoginRepository.getInstance().saveUserId(passportLogin.user_id);
                            // Caches the login type and the provider's name and avatar; for
                            // example, type 3 is stored after a WeChat login.
                            CacheVariableUtils.getInstance().setLastLoginType(loginType);
                            CacheVariableUtils.getInstance().setThirdPartLoginName(info.get("uniqname"));
                            CacheVariableUtils.getInstance().setThirdPartLoginProfile(info.get("large_avatar"));
                            // Subscribed before the refresh is requested, so a UserInfo event
                            // posted by that refresh can reach it.
                            waitUserInfo(info);
                            UserRepository.getInstance().updateUserInfo();
                            loginTcp();
                            LogUtils.d(TAG, "passportLogin success:" + passportLogin.user_id);
                        }
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * The routing reads R1UserManager, which is filled with the user info, so the view routes only
     * after the first UserInfo event.
     */
    private void waitUserInfo(final HashMap<String, String> info) {
        // take(1) ends the wait after the first UserInfo, so later refreshes do not route the view
        // again. The event only acts as a trigger; its content is not read.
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
                        LogUtils.d(TAG, "login receive userInfo message error:" + e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        // The frame carries the stored token and user id, with the current time in
                        // milliseconds as text. It is posted on the bus as a TcpSendMessage before
                        // the view routes on.
                        final TcpLoginRequest loginRequestData = new TcpLoginRequest(UUIDUtils.getDeviceId(), LoginRepository.getInstance().getToken(), "android", "1.0", "" + System.currentTimeMillis(), LoginRepository.getInstance().getUserId(), "" + AppInfoUtils.getVersionCode());
                        TcpSendMessage sendMessage = loginRequestData.getTcpSendMessage();
                        RxBus.getDefault().post(sendMessage);
                        getView().jumpActivity_afterLogin3rdpart(info);
                    }
                });
        compositeSubscription.add(subscription);
    }

    /**
     * 0 or 3: not connected, so connect (the connection logs in); 1: connected, so send the login
     * frame.
     */
    private void loginTcp() {
        int currentTcpStatus = TcpManager.getInstance().getTcpState();
        // Any other state, such as 2, sends nothing.
        if (currentTcpStatus == 0 || currentTcpStatus == 3) {
            RxBus.getDefault().post(new ConnectTcp());
        } else if (currentTcpStatus == 1) {
            String token = LoginRepository.getInstance().getToken();
            long userId = LoginRepository.getInstance().getUserId();
            // The frame is sent only when a token is present and the user id is positive;
            // otherwise the call does nothing.
            if (!TextUtils.isEmpty(token) && userId > 0) {
                TcpLoginRequest loginRequestData = new TcpLoginRequest(UUIDUtils.getDeviceId(), token, "android", "1.0", "" + System.currentTimeMillis(), userId, "" + AppInfoUtils.getVersionCode());
                RxBus.getDefault().post(loginRequestData.getTcpSendMessage());
            }
        }
    }
}
