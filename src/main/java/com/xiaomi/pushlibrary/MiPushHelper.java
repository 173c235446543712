/*
 * Registers with Xiaomi's MiPushClient, using an app id and key read from string resources, and
 * broadcasts the registration id as the device token. The broadcast uses the same action as the
 * Umeng helper, with "from" set to xiaomi so a receiver can tell the two apart. isXiaoMi reads the
 * MIUI version property through reflection and reports whether it is set. Token storage follows
 * the Umeng helper but uses its own preferences file, so each service's token is saved, cleared
 * and checked by isInit independently.
 */
package com.xiaomi.pushlibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.teemo.r1.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Method;

public class MiPushHelper {
    private static final String TAG = MiPushHelper.class.getSimpleName();
    public static String PUSH_TAG = "_PUSH_MI";

    private static final String SP_NAME = "com.xiaomi.push.sp";
    private static final String SP_NAME_DEVICE_TOKEN = "device_token";

    /**
     * 注册小米push，拿到regId后发送token广播
     */
    public static void init(Context ctx) {
        Log.i(TAG + PUSH_TAG, "init - registerPush");
        // Unlike the Umeng helper, no callback is passed here; the id is read back synchronously
        // on the next line.
        MiPushClient.registerPush(ctx, ctx.getString(R.string.mipush_app_id), ctx.getString(R.string.mipush_app_key));
        String regId = MiPushClient.getRegId(ctx);
        // No reg id yet means nothing is broadcast; the token stays unsaved until one arrives.
        if (!TextUtils.isEmpty(regId)) {
            sendBroadcastDeviceToken(ctx, regId);
        } else {
            Log.i(TAG + PUSH_TAG, "init - no regId");
        }
    }

    /**
     * 判断手机是否为小米手机（MIUI）
     */
    public static boolean isXiaoMi() {
        boolean isXiaoMi = false;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; any
            // failure leaves the result false.
            Class<?> classType = Class.forName("android.os.SystemProperties");
            // get is static, so the receiver passed to invoke on the next line is ignored and only
            // the property name matters.
            Method getMethod = classType.getDeclaredMethod("get", new Class<?>[]{String.class});
            String miuiVersion = (String) getMethod.invoke(classType, new Object[]{"ro.miui.ui.version.name"});
            // TextUtils.isEmpty treats both null and "" as empty, so a phone without the property
            // counts as not MIUI whichever of the two the lookup gives.
            isXiaoMi = !TextUtils.isEmpty(miuiVersion);
            Log.i(TAG + PUSH_TAG, "isXiaoMi|" + miuiVersion + "|" + isXiaoMi);
        } catch (Exception e) {
            Log.e(TAG + PUSH_TAG, e.getMessage(), e);
        }
        return isXiaoMi;
    }

    public static boolean isInit(Context ctx) {
        // Reads the xiaomi file only, so a token saved by the Umeng helper does not make this
        // true.
        return !TextUtils.isEmpty(getDeviceToken(ctx));
    }

    private static String getDeviceToken(Context ctx) {
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_NAME_DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context ctx, String value) {
        SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_NAME_DEVICE_TOKEN, value);
        editor.commit();
    }

    public static void cleanDeviceToken(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Writing null removes the key.
        editor.putString(SP_NAME_DEVICE_TOKEN, null);
        editor.commit();
    }

    /**
     * 当获取到push token时，发送token广播
     */
    private static void sendBroadcastDeviceToken(Context ctx, String deviceToken) {
        Intent intent = new Intent();
        intent.setPackage(ctx.getPackageName());
        intent.setAction("sogou.timo.push.device_token");
        // The action and extras are the same as in the Umeng broadcast; only this "from" value
        // differs.
        intent.putExtra("from", "xiaomi");
        intent.putExtra("device_token", deviceToken);
        ctx.sendBroadcast(intent);
        Log.i(TAG + PUSH_TAG, "sendBroadcastDeviceToken from: xiaomi - device_token:" + deviceToken);
    }
}
