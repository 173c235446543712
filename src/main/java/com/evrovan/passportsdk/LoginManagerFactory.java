/*
 * Holds the provider list and two static helpers. One routes an activity result by its request
 * code to the sign-in that started it. The other reads the signed-in user's id from the stored
 * user info text.
 */
package com.evrovan.passportsdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evrovan.passportsdk.util.Logger;
import com.evrovan.passportsdk.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points shared by the sign-in providers.
 */
public class LoginManagerFactory {

    public enum ProviderType {
        /**
         * WebViewLoginActivity treats RENREN as Renren and any other value as the QQ wap sign-in.
         */
        QQ, QQWAP, RENREN
    }

    /**
     * Hands an activity result to the provider that started the activity: QQ sign-in
     * (QQLoginManager.REQUEST_CODE), Weibo sign-in (WeiboLoginManager.REQUEST_CODE) or registration
     * (RegistManager.REQUEST_CODE). Other request codes are not the SDK's and are ignored.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IResponseUIListener listener) {
        Logger.i("LoginManagerFactory", "[onActivityResultData] requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (requestCode == QQLoginManager.REQUEST_CODE) {
            QQLoginManager.onActivityResultData(requestCode, resultCode, data, listener);
        } else if (requestCode == WeiboLoginManager.REQUEST_CODE) {
            // The Weibo SDK already holds the listener given at login, so none is passed here.
            WeiboLoginManager.onActivityResultData(requestCode, resultCode, data);
        } else if (requestCode == RegistManager.REQUEST_CODE) {
            RegistManager.onActivityResultData(requestCode, resultCode, data, listener);
        }
    }

    /**
     * The "userid" of the signed-in user, from the stored user info; null when nobody is signed
     * in. (SogouPlus looks this up by reflection.)
     */
    public static String getUserId(Context context) {
        String userInfo = PreferenceUtil.getUserinfo(context.getApplicationContext());
        if (TextUtils.isEmpty(userInfo)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(userInfo);
            // Null comes back in three cases: nothing is stored, the object has no "userid", or
            // the stored text is not JSON.
            return json.has("userid") ? json.getString("userid") : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
