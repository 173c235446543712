/*
 * Registers the app with Umeng's PushAgent and, once registration succeeds, broadcasts the device
 * token to receivers inside the app's own package, tagged as coming from umeng. Storing the token
 * is a separate path: saveDeviceToken and cleanDeviceToken write one key in a private preferences
 * file, and isInit only reports whether that key holds a non-empty value. init never saves the
 * token itself, so after a successful registration isInit stays false until saveDeviceToken is
 * called.
 */
package com.umeng.pushlibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class UmengPushHelper {
    private static final String TAG = UmengPushHelper.class.getSimpleName();
    /**
     * Public and not final, and appended to TAG in every log call, so assigning it changes the tag
     * of all later log lines from this class.
     */
    public static String PUSH_TAG = "_PUSH_UMENG";

    private static final String SP_NAME = "com.umeng.push.sp";
    private static final String SP_NAME_DEVICE_TOKEN = "device_token";

    /**
     * 注册友盟push，拿到device token后发送token广播
     */
    public static void init(final Context ctx) {
        Log.i(TAG + PUSH_TAG, "init - register");
        // The result comes back later through the callback, which keeps ctx for the broadcast, so
        // the context passed in must stay usable after init returns. A failure is only logged:
        // nothing is broadcast and nothing is retried.
        PushAgent.getInstance(ctx).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG + PUSH_TAG, "register onSuccess|" + deviceToken);
                sendBroadcastDeviceToken(ctx, deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Log.i(TAG + PUSH_TAG, "register onFailure|" + code + "|" + message);
            }
        });
    }

    public static boolean isInit(Context ctx) {
        // A missing key reads back as "", so a token that was never saved and one removed by
        // cleanDeviceToken both give false.
        return !TextUtils.isEmpty(getDeviceToken(ctx));
    }

    private static String getDeviceToken(Context ctx) {
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_NAME_DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context ctx, String value) {
        SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_NAME_DEVICE_TOKEN, value);
        // commit writes synchronously; its boolean result is ignored, so a failed write goes
        // unnoticed.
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
        // Limiting the intent to this package keeps the token from reaching receivers in other
        // apps.
        intent.setPackage(ctx.getPackageName());
        intent.setAction("sogou.timo.push.device_token");
        intent.putExtra("from", "umeng");
        intent.putExtra("device_token", deviceToken);
        ctx.sendBroadcast(intent);
        Log.i(TAG + PUSH_TAG, "sendBroadcastDeviceToken from: umeng - device_token:" + deviceToken);
    }
}
