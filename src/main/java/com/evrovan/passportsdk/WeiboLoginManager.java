/*
 * Signs in through the Weibo SDK and passes the resulting token to the passport server through
 * loginPassport. login creates an SsoHandler and keeps it on the single instance. When the SDK's
 * SSO screen finishes, the host's activity result comes through LoginManagerFactory to
 * onActivityResultData, which hands it to that handler. The handler then calls the listener that
 * was given to login.
 */
package com.evrovan.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrovan.passportsdk.util.Logger;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.HashMap;
import java.util.Map;

/**
 * Weibo sign-in: the Weibo SDK signs the user in (SSO through the Weibo app, or its web page),
 * and its token goes to the passport server (connect/sso/afterauth/sina).
 */
public class WeiboLoginManager extends ThirdPartLoginManager {
    /** The request code the Weibo SDK starts its SSO screen with. */
    public static final int REQUEST_CODE = 32973;
    /** Weibo's default redirect page for mobile apps. */
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static WeiboLoginManager mInstance;
    private SsoHandler mSsoHandler;

    private WeiboLoginManager(Context context, String mobileAppId, String clientId, String clientSecret) {
        super(context, mobileAppId, clientId, clientSecret);
    }

    /**
     * Constructor arguments count only on the first call, or after destroy.
     */
    public static synchronized ILoginManager getInstance(Context context, String mobileAppId, String clientId, String clientSecret) {
        if (mInstance == null) {
            mInstance = new WeiboLoginManager(context, mobileAppId, clientId, clientSecret);
        }
        return mInstance;
    }

    /**
     * Hands the result of the Weibo SSO screen to the SDK, which then calls the sign-in's listener.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data) {
        if (mInstance != null && mInstance.mSsoHandler != null) {
            // Results that arrive when no login has run, or after destroy, are dropped.
            mInstance.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void login(Activity activity, String scope, final IResponseUIListener listener, boolean withThirdId) {
        Logger.i("WeiboLoginManager", "##login## [login] [call] activity=" + activity.getLocalClassName());
        // A new handler is made for each login, so only the latest login's listener receives the
        // SDK's answer.
        mSsoHandler = new SsoHandler(activity, new AuthInfo(activity, mMobileAppId, REDIRECT_URL, scope));
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                // The uid serves twice: as the "openid" credential sent to the server and as the
                // open id stored on success.
                String uid = values.getString("uid");
                Map<String, String> credentials = new HashMap<String, String>();
                credentials.put("access_token", values.getString("access_token"));
                // The token and its lifetime are sent as the strings the SDK returned; a key the
                // bundle lacks gives null.
                credentials.put("expires_in", values.getString("expires_in"));
                credentials.put("openid", uid);
                loginPassport(PassportInternalConstant.PASSPORT_URL_AUTH_WEIBO, uid, credentials, listener);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                // SDK errors are reported with the code -11 and the exception's message.
                listener.onFail(-11, e.getMessage());
            }

            @Override
            public void onCancel() {
                listener.onFail(PassportConstant.ERR_CODE_LOGIN_CANCEL, "操作被取消");
            }
        });
    }

    @Override
    public void destroy() {
        mContext = null;
        mSsoHandler = null;
        // Clearing the static instance means a late activity result is ignored and the next
        // getInstance builds a new manager.
        mInstance = null;
    }
}
