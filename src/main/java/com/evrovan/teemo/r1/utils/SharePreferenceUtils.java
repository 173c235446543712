/*
 * Eager singleton that reads and writes typed values in one private SharedPreferences file. Each
 * call re-opens that file by name with the application context, so every caller sees the same key
 * space. Setters use apply, which updates memory at once and writes to disk in the background
 * without reporting failure. Getters take a default for missing keys, except the string getter,
 * which falls back to "".
 */
package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.teemo.r1.base.MyApplication;

/**
 * Singleton wrapper over the single preferences file "com.evrovan.teemo.r1".
 */
public class SharePreferenceUtils {
    public static final String KEY_NOTIFY_LAST_MISS_CALL = "com.evrovan.teemo.watch.videocall.notify.last.misscall";

    private final String path = "com.evrovan.teemo.r1";
    /**
     * Captured once when the singleton is built during class initialization, so MyApplication's
     * instance must exist before getInstance is first called.
     */
    private Context mContext = MyApplication.getInstance();
    private static final SharePreferenceUtils instance = new SharePreferenceUtils();

    private SharePreferenceUtils() {

    }

    public static SharePreferenceUtils getInstance() {
        return instance;
    }

    public void setIntSP(String sPKey,int sPValue){
        SharedPreferences sp = mContext.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(sPKey,sPValue);
        // apply makes the value visible to later reads at once, while the disk write happens later
        // with no result returned.
        editor.apply();
    }
    public int getIntSP(String sPKey,int sPValue){
        SharedPreferences sp = mContext.getSharedPreferences(path, Context.MODE_PRIVATE);
        // The default is returned only for a missing key; a key stored with another type makes
        // getInt throw ClassCastException.
        return sp.getInt(sPKey,sPValue);
    }

    public void setBooleanSP(String sPKey,boolean sPValue){
        SharedPreferences sp = mContext.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(sPKey,sPValue);
        editor.apply();
    }
    public boolean getBooleanSP(String sPKey, boolean defaultValue){
        SharedPreferences sp = mContext.getSharedPreferences(path, Context.MODE_PRIVATE);
        return sp.getBoolean(sPKey,defaultValue);
    }
    public boolean getBooleanSP(String sPKey){
        // A missing key reads as false.
        return getBooleanSP(sPKey,false);
    }

    public String getStringSP(String sPKey){
        SharedPreferences preferences = mContext.getSharedPreferences(path, Context.MODE_PRIVATE);
        // A missing key gives "", so callers cannot tell absent from empty.
        return preferences.getString(sPKey,"");
    }

    public void setStringSP(String sPKey,String value){
        SharedPreferences sp = mContext.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Passing null removes the key, so a later getStringSP returns "".
        editor.putString(sPKey,value);
        editor.apply();
    }

    public void setLongSP(String sKey, long value) {
        SharedPreferences sp = mContext.getSharedPreferences(path, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(sKey, value);
        editor.apply();
    }

    public long getLongSP(String sKey, long defaultValue) {
        SharedPreferences sp = mContext.getSharedPreferences(path, Context.MODE_PRIVATE);
        // Values must have been stored with setLongSP; an int stored under the same key makes
        // getLong throw ClassCastException.
        return sp.getLong(sKey, defaultValue);
    }

}
