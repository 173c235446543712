/*
 * Keeps the login token and user id in memory, backed by SharedPreferences, and logs the device
 * out through the remote source. Setters write both places. Getters prefer the memory value and
 * fall back to the stored preferences, so the values outlive the process. Both logout paths call
 * clear to wipe both copies.
 */
package com.evrovan.teemo.r1.datasource.repository;

import android.text.TextUtils;

import com.evrovan.teemo.r1.bean.datasource.HttpResult;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.LogoutMessage;
import com.evrovan.teemo.r1.datasource.source.remote.LoginRemoteSource;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SharePreferenceUtils;
import com.evrovan.teemo.r1.utils.UUIDUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginRepository {

    private final static String TAG = LoginRepository.class.getSimpleName();

    private static LoginRepository INSTANCE ;

    public LoginRepository(LoginRemoteSource remoteSource)
    {
        this.mRemote = remoteSource;
    }

    private LoginRemoteSource mRemote;

    private String token;
    private static final String APP_TOKEN = "app_token";

    private long userId;

    private static final String USER_ID = "login_userid";

    public static LoginRepository getInstance() {
        if (INSTANCE == null) {
            LoginRemoteSource remote = new LoginRemoteSource();
            INSTANCE = new LoginRepository(remote);
        }
        return INSTANCE;
    }

    public void saveData(String token, long id)
    {
        saveUserId(id);
        saveToken(token);
    }

    public void saveUserId(long id)
    {
        this.userId = id;
        SharePreferenceUtils.getInstance().setLongSP(USER_ID, id);
    }

    public void saveToken(String token)
    {
        this.token = token;
        SharePreferenceUtils.getInstance().setStringSP(APP_TOKEN, token);
    }

    public String getToken()
    {
        // An empty or null in-memory token, as after clear or in a fresh process, falls back to
        // the stored value.
        if( ! TextUtils.isEmpty(token) )
        {
            return token;
        }
        return SharePreferenceUtils.getInstance().getStringSP(APP_TOKEN);
    }

    public long getUserId()
    {
        // Zero means unset: it is what clear writes, and it is the default read back when nothing
        // is stored.
        if(userId != 0)
        {
            return userId;
        }
        return SharePreferenceUtils.getInstance().getLongSP(USER_ID, 0L);
    }

    public void clear()
    {
        // Both the memory and the stored copies are reset, so the getters cannot bring back the
        // old values.
        token = null;
        userId = 0L;
        SharePreferenceUtils.getInstance().setLongSP(USER_ID, 0L);
        SharePreferenceUtils.getInstance().setStringSP(APP_TOKEN, "");
    }


    /**
     * Nothing is sent until the caller subscribes. Each reply, whatever its code, first clears the
     * login data and then posts a LogoutMessage on RxBus, so listeners already see empty
     * credentials. An error skips both steps.
     */
    public Observable<HttpResult> logout()
    {
        String udid = UUIDUtils.getDeviceId();
        return mRemote.logout(udid).doOnNext(new Action1<HttpResult>() {
            @Override
            public void call(HttpResult httpResult) {
                clear();
            }
        }).doOnNext(new Action1<HttpResult>() {
            @Override
            public void call(HttpResult httpResult) {
                RxBus.getDefault().post(new LogoutMessage());   // 发送注销消息
            }
        });
    }

    /**
     * Fire-and-forget variant: it subscribes itself on IO and clears the login data on a reply,
     * but posts no LogoutMessage. Errors are only logged and leave the data in place.
     */
    public void justLogout()
    {
        LogUtils.d(TAG, "justLogout");
        String udid = UUIDUtils.getDeviceId();
        mRemote.logout(udid).doOnNext(new Action1<HttpResult>() {
            @Override
            public void call(HttpResult httpResult) {
                clear();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HttpResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        LogUtils.d(TAG, "justLogout  onError:" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(HttpResult httpResult) {
                        LogUtils.d(TAG, "justLogout  onNext:" + httpResult);
                    }
                });
    }


}
