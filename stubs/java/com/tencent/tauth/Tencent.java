// Stand-in for the QQ (Tencent Connect) sign-in SDK (com.tencent.tauth), which cannot be obtained for this build.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The app's handle on QQ sign-in. No QQ app is reached: login keeps the listener, and it is called
 * back only when a test delivers a result through deliverLoginComplete, deliverLoginError or
 * deliverLoginCancel. SSO counts as supported only when a test sets ssoSupported.
 */
public class Tencent {

    /** Whether the QQ app counts as installed for SSO; false unless a test sets it. */
    public static volatile boolean ssoSupported = false;

    /** The listener of the login waiting for a result; null when none is waiting. */
    public static volatile IUiListener pendingLoginListener;

    private String accessToken;
    private String openId;
    private long expiresAtMillis;

    private Tencent() {
    }

    /** Results reach the listener only through the deliver* hooks, so there is nothing to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * The activity and scope are ignored and no QQ sign-in screen opens, unlike the SDK, which
     * starts the sign-in with them.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        pendingLoginListener = listener;
        return 0;
    }

    public static void deliverLoginComplete(Object response) {
        IUiListener listener = takePendingListener();
        if (listener != null) {
            listener.onComplete(response);
        }
    }

    public static void deliverLoginError(UiError error) {
        IUiListener listener = takePendingListener();
        if (listener != null) {
            listener.onError(error);
        }
    }

    public static void deliverLoginCancel() {
        IUiListener listener = takePendingListener();
        if (listener != null) {
            listener.onCancel();
        }
    }

    private static IUiListener takePendingListener() {
        IUiListener listener = pendingLoginListener;
        pendingLoginListener = null;
        return listener;
    }

    /** expiresIn is the token lifetime in seconds, as QQ returns it in "expires_in". */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAtMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAtMillis;
    }

    public boolean isSupportSSOLogin(Activity activity) {
        return ssoSupported;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAtMillis = 0;
    }

    public void releaseResource() {
        pendingLoginListener = null;
    }
}
