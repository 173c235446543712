/*
 * Lazily created singleton that maps each passport endpoint to a URL: every getter reads a
 * preference by its key and, when that key is unset, returns the base URL followed by a fixed
 * path. Getters read the preferences on every call, so a value written later to the same file
 * takes effect on the next call. Only the application context of whichever context first calls
 * getInstance is kept.
 */
package com.evrovan.passportsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.passportsdk.PassportInternalConstant;

/**
 * The passport interface addresses. A value stored in the "passport_url_config" preferences
 * (under the key named beside each getter) wins; otherwise the address is built on
 * PassportInternalConstant.HTTPS_PASSPORT_BASE_URL.
 */
public class UrlConfigPrefs {
    private static final String PREFS_NAME = "passport_url_config";

    private static UrlConfigPrefs mInstance;
    private final SharedPreferences mPrefs;

    private UrlConfigPrefs(Context context) {
        // The application context keeps the long-lived singleton from holding on to an activity.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so threads racing on first use still share one instance; contexts passed on
     * later calls are ignored.
     */
    public static synchronized UrlConfigPrefs getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UrlConfigPrefs(context);
        }
        return mInstance;
    }

    private String get(String key, String path) {
        // The default is plain concatenation with no separator added; a key that is present wins
        // even when its stored value is empty.
        return mPrefs.getString(key, PassportInternalConstant.HTTPS_PASSPORT_BASE_URL + path);
    }

    public String getAuthQqUrl() {
        return get("auth_qq", "connect/sso/afterauth/qq");
    }

    public String getAuthWeiboUrl() {
        return get("auth_weibo", "connect/sso/afterauth/sina");
    }

    public String getAuthWeixinUrl() {
        return get("auth_weixin", "connect/sso/afterauth/weixin");
    }

    public String getAuthOtherUrl() {
        return get("auth_other", "connect/sso/afterauth/");
    }

    public String getLogoutUrl() {
        return get("logout", "mapp/logout");
    }

    public String getWapLoginUrl() {
        return get("wap_login", "wap/login");
    }

    public String getVerifyCodeUrl() {
        return get("verify_code", "web/sendsms");
    }

    public String getWapRegisterUrl() {
        return get("wap_register", "wap/reguser");
    }

    public String getLoginCodeUrl() {
        return get("login_code", "captcha");
    }

    public String getWapFindPasswordUrl() {
        return get("wap_find_password", "wap/findpwd");
    }

    public String getReportUrl() {
        return get("report", "mapp/stat/report");
    }

    public String getUserInfoUrl() {
        return get("user_info", "mapp/userinfo/getuserinfo");
    }

    public String getSwapSgidUrl() {
        return get("swap_sgid", "mapp/sso/swapsgid");
    }

    public String getCheckAppUrl() {
        return get("check_app", "mapp/sso/checkapp");
    }

    public String getWapConnectLoginUrl() {
        return get("wap_connect_login", "connect/login");
    }
}
