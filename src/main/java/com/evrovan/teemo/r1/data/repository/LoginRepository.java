/*
 * Keeps the logged-in user's id and token both in fields and in shared preferences, and runs
 * logout against the remote source. The getters prefer the in-memory value and fall back to the
 * stored one, so the values survive a restart. clear resets both places, and logout clears them
 * before announcing the logout on RxBus.
 */
package com.evrovan.teemo.r1.data.repository;

import android.text.TextUtils;

import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.LogoutMessage;
import com.evrovan.teemo.r1.data.source.remote.LoginRemoteSource;
import com.evrovan.teemo.r1.data.source.remote.data.HttpResult;
import com.evrovan.teemo.r1.utils.SharePreferenceUtils;
import com.evrovan.teemo.r1.utils.UUIDUtils;

import rx.Observable;
import rx.functions.Action1;

/**
 * 登录，包括存储登录用户的userId和登录token，登出操作都在这里
 */
public class LoginRepository {
    private static final String APP_TOKEN = "app_token";
    private static final String USER_ID = "login_userid";
    private static LoginRepository INSTANCE;


    private long userId;
    private String token;
    private LoginRemoteSource mRemote;

    public static LoginRepository getInstance() {
        if (INSTANCE == null) {
            LoginRemoteSource remote = new LoginRemoteSource();
            INSTANCE = new LoginRepository(remote);
        }
        return INSTANCE;
    }

    /**
     * @param httpLink 登录相关的远程数据源
     */
    public LoginRepository(LoginRemoteSource httpLink) {
        mRemote = httpLink;
    }

    /**
     * Writes the id first, then the token. Each setter updates the field and the preference
     * together, so the two copies agree.
     */
    public void saveData(String token, long userid) {
        saveUserId(userid);
        saveToken(token);
    }

    public void saveUserId(long userId) {
        this.userId = userId;
        SharePreferenceUtils.getInstance().setLongSP(USER_ID, userId);
    }

    public void saveToken(String token) {
        this.token = token;
        SharePreferenceUtils.getInstance().setStringSP(APP_TOKEN, token);
    }

    /**
     * A null or empty field counts as unset, so after clear the stored value is read instead,
     * which clear has also overwritten.
     */
    public String getToken() {
        if (!TextUtils.isEmpty(token)) {
            return token;
        }
        return SharePreferenceUtils.getInstance().getStringSP(APP_TOKEN);
    }

    /**
     * Zero is treated as no cached id, and the preference read also defaults to 0 when nothing is
     * stored.
     */
    public long getUserId() {
        if (userId != 0) {
            return userId;
        }
        return SharePreferenceUtils.getInstance().getLongSP(USER_ID, 0);
    }

    /**
     * 清理之后，就需要重新登录，表示登录的参数都被清空了
     */
    public void clear() {
        token = null;
        userId = 0;
        SharePreferenceUtils.getInstance().setLongSP(USER_ID, 0);
        SharePreferenceUtils.getInstance().setStringSP(APP_TOKEN, "");
    }






    ///////////////----------------------------对外行为-----------------------////////////////////////////

    /**
     * 登出的时候，清空参数，并且抛一个登出的消息出去
     * @return
     */
    public Observable<HttpResult> logout() {
        // Nothing runs until the result is subscribed. On each successful result the session is
        // cleared first and only then is a LogoutMessage posted, so bus listeners already see the
        // cleared token and id. An error from the remote call skips both steps.
        String udid = UUIDUtils.getDeviceId();
        return mRemote.logout(udid)
                .doOnNext(new Action1<HttpResult>() {
                    @Override
                    public void call(HttpResult httpResult) {
                        clear();
                    }
                })
                .doOnNext(new Action1<HttpResult>() {
                    @Override
                    public void call(HttpResult httpResult) {
                        LogoutMessage message = new LogoutMessage();
                        RxBus.getDefault().post(message);
                    }
                });
    }





}
