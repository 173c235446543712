/*
 * Static get, set and remove of four string values in one private preferences file. Every accessor
 * reopens the file by name and writes with commit, so a value that was set can be read at once by
 * any later call, even through another context of the app. Missing keys read as null, and after
 * remove a key reads as null again.
 */
package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in state kept between runs: the passport sgid, the user info JSON, the provider's
 * open id and the login type.
 */
public class PreferenceUtil {
    private static final String PREFS_NAME = "passport_sdk";
    private static final String KEY_SGID = "sgid";
    private static final String KEY_USERINFO = "userinfo";
    private static final String KEY_THIRD_OPENID = "third_part_openid";
    private static final String KEY_LOGIN_TYPE = "login_type";

    private static SharedPreferences prefs(Context context) {
        // The same name yields the same file whichever context of the app is passed in.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    private static void set(Context context, String key, String value) {
        // commit blocks the calling thread until the write is on disk, so setters called on the
        // main thread do disk I/O there.
        prefs(context).edit().putString(key, value).commit();
    }

    private static void remove(Context context, String key) {
        // Also committed synchronously, so a following get already returns null.
        prefs(context).edit().remove(key).commit();
    }

    public static String getSgid(Context context) {
        return get(context, KEY_SGID);
    }

    public static void setSgid(Context context, String sgid) {
        set(context, KEY_SGID, sgid);
    }

    public static void removeSgid(Context context) {
        remove(context, KEY_SGID);
    }

    public static String getUserinfo(Context context) {
        return get(context, KEY_USERINFO);
    }

    public static void setUserinfo(Context context, String userinfo) {
        set(context, KEY_USERINFO, userinfo);
    }

    public static void removeUserinfo(Context context) {
        remove(context, KEY_USERINFO);
    }

    public static String getThirdPartOpenId(Context context) {
        return get(context, KEY_THIRD_OPENID);
    }

    public static void setThirdPartOpenId(Context context, String openId) {
        set(context, KEY_THIRD_OPENID, openId);
    }

    public static void removeThirdPartOpenId(Context context) {
        remove(context, KEY_THIRD_OPENID);
    }

    public static String getLoginType(Context context) {
        return get(context, KEY_LOGIN_TYPE);
    }

    public static void setLoginType(Context context, String type) {
        set(context, KEY_LOGIN_TYPE, type);
    }

    public static void removeLoginType(Context context) {
        remove(context, KEY_LOGIN_TYPE);
    }
}
