/*
 * Adds common request parameters to a map and passes the URL and map to a native signer, returning
 * its result. getVersionCode supplies the app version for that map.
 */
package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.upd.x1.utils.NativeUtils;

import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    private static final String TAG = SignUtils.class.getSimpleName();

    public static String signUrl(String url, Map<String, String> map) {
        String result = " ";
        try {
            // A null map becomes a TreeMap, so keys stay sorted; a map passed in is changed in
            // place and keeps the added keys after the call.
            if (map == null) {
                map = new TreeMap<String, String>();
            }
            map.put("app_version", String.valueOf(getVersionCode()));
            // stamp is the current millisecond time, so two signatures of the same URL differ.
            map.put("stamp", String.valueOf(System.currentTimeMillis()));
            map.put("device", "android");
            map.put("v","1");
            map.put("app_package_id", "2");
            map.put("app_package_name",AppInfoUtils.getAppPackageName());
            result = NativeUtils.signUrl(url, map);
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage(), e);
        }
        return result;
    }

    /**
     * get app version code
     * */
    public static int getVersionCode() {
        // -1 is returned when the package lookup fails.
        int versionCode = -1;
        try {
            Context context = MyApplication.getInstance();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
