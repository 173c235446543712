/*
 * Keeps the sogou channel's device token in a private SharedPreferences file under the key
 * "device_token", and treats the channel as set up when that token is not blank. init neither
 * reads nor writes the stored token; it hands an empty token to PushHelper.sendClientIdToServer
 * for the sogou type.
 */
package com.evrovan.teemo.r1.push.sogou;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.teemo.r1.push.PushActionManager;
import com.evrovan.teemo.r1.push.PushHelper;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;

public class DeviceUpdateUtils {
    private static final String TAG = "com.evrovan.deviceupdate.UmengPushHelper";


    private static final String SP_NAME = "com.evrovan.deviceupdate.sp";

    public static final String BROADCAST_PACKAGE_NAME = "com.evrovan.upd.x1";
    private static final String BROADCAST_ACTION_DEVICE_TOKEN = "sogou.timo.push.device_token";

    public static void init(Context context) {
        LogUtils.i(TAG,"@@@@@sogou deviceupdate初始化" + "|init");

        // The token sent from init is always empty; PushReceiveService sends the client id it
        // receives in a bind event for the same type.
        String deviceToken ="";
        PushActionManager.PushType type = PushActionManager.PushType.sogou;
        PushHelper.getInstance().sendClientIdToServer(context, deviceToken, type);

    }


    public static boolean isInit(Context context) {
        String deviceToken = getDeviceToken(context);

        // A missing key reads back as the blank default from getDeviceToken, so a never-saved
        // token and a cleared one both count as not set up.
        return StringUtils.isNotBlank(deviceToken);
    }

    private static String getDeviceToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME,
                Context.MODE_PRIVATE);
        return sp.getString("device_token", "");
    }

    public static void saveDeviceToken(Context context, String deviceToken) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("device_token", deviceToken);
        // commit() writes synchronously, blocking the calling thread until the file is stored.
        editor.commit();

    }

    public static void cleanDeviceToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // SharedPreferences treats putting null as removing the key, so the next isInit returns
        // false.
        editor.putString("device_token", null);
        editor.commit();

    }

}
