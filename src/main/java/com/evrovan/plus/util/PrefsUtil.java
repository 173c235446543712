/*
 * Reads and writes single values in the private "sogouplus" SharedPreferences file; every put or
 * remove is committed at once.
 */
package com.evrovan.plus.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file ("sogouplus").
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "sogouplus";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context) {
        // Same preferences as getPrefs under a second name.
        return getPrefs(context);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        // commit writes synchronously, so the caller's thread waits until the value is on disk
        // before the method returns.
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }
}
