// Stand-in for the Sina Weibo share/sign-in SDK (com.sina.weibo.sdk), which cannot be obtained for this build.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Runs a Weibo sign-in. No Weibo app is reached: authorize keeps the listener in pendingListener,
 * and it is called back only when a test calls it.
 */
public class SsoHandler {

    /** The listener of the sign-in waiting for a result; null when none is waiting. */
    public static volatile WeiboAuthListener pendingListener;

    /**
     * Both arguments are dropped here; the SDK keeps them to start the sign-in.
     */
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        pendingListener = listener;
    }

    /** Results reach the listener only from a test, so there is nothing to hand on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
