/*
 * Receives push agent callbacks. Tokens are forwarded as an in-app broadcast. Each pass-through
 * message is parsed as JSON, acknowledged, and shown as a local notification whose tap is routed
 * to TimoHWActReceiver. Each payload field overrides a built-in default on its own, so a partial
 * or malformed payload still produces a notification. BROADCAST_ACTION_ACT and
 * BROADCAST_ACTION_MESSAGE are shared with TimoHWActReceiver, so receipt and click events reach
 * listeners on the same actions.
 */
package com.huawei.pushlibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class TimoHWMessageReceiver extends PushEventReceiver {
    private static final String TAG                   = "TimoHWMessageReceiver";
    /**
     * This one action carries both receipt (ack_type 1) and click (ack_type 2) acknowledgements,
     * and listeners tell them apart by the extra.
     */
    public static final String  BROADCAST_ACTION_ACT  = "sogou.timo.push.act";
    private static final String BROADCAST_ACTION_DEVICE_TOKEN = "sogou.timo.push.device_token";
    public static final String  BROADCAST_ACTION_MESSAGE  = "sogou.timo.push.message";

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        Log.i(TAG, "onToken|" + token);
        // The token is only broadcast; it is not written with HWPushHelper.saveDeviceToken.
        sendBroadcastDeviceToken(context, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        boolean result = false;

        // A null or empty payload posts nothing and returns false without calling super.
        if (msg != null && msg.length != 0) {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String message = new String(msg);
            Log.i(TAG, "onPushMsg|" + message + "|" + extras);

            // These defaults cover any field the JSON lacks. For example,
            // {"notify_id":5,"title":"A"} gives id 5, msg_id "1" and title "A", with the default
            // content and sound.
            int notifyId = 1;
            String msgId = "1";
            String title = "这是穿透通知标题";
            String content = "这是穿透通知内容";
            Uri soundUri = createSoundUri(context);

            try {
                JSONObject json = NBSJSONObjectInstrumentation.init(message);
                // If notify_id is present but not an integer, getInt throws and every later field
                // keeps its default.
                if (json.has("notify_id")) {
                    notifyId = json.getInt("notify_id");
                }

                if (json.has("msg_id")) {
                    msgId = json.getString("msg_id");
                }

                if (json.has("title")) {
                    title = json.getString("title");
                }

                if (json.has("content")) {
                    content = json.getString("content");
                }

                if (json.has("sound_uri")) {
                    soundUri = createSoundUri(json.getString("sound_uri"));
                }

                // The receipt acknowledgement is sent only after all fields have been read. A
                // JSONException skips it, but the notification is still posted below.
                sendBroadcastActReceive(context, msgId);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The notification is posted under notifyId, so a later message with the same id
            // replaces the earlier notification instead of adding a second one.
            Notification notification = createNotification(context, title, content,
                    soundUri, msgId, message);

            // send notification to notification bar
            notificationManager.notify(notifyId, notification);

            // super is called only after the local notification has been posted, and its return
            // value becomes this method's result.
            result = super.onPushMsg(context, msg, extras);
        }
        return result;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        super.onEvent(context, event, extras);
        Log.i(TAG, "onEvent");
    }

    private void sendBroadcastDeviceToken(Context context, String deviceToken) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(BROADCAST_ACTION_DEVICE_TOKEN);
        intent.putExtra("from", "huawei");
        intent.putExtra("device_token", deviceToken);
        context.sendBroadcast(intent);
    }
    
    private void sendBroadcastActReceive(Context context, String msgId) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(BROADCAST_ACTION_ACT);
        intent.putExtra("from", "huawei");
        intent.putExtra("ack_type", 1);
        intent.putExtra("msg_id", msgId);
        context.sendBroadcast(intent);
    }

    private Uri createSoundUri(Context context) {
        // The default sound is the raw resource new_voice_notice in this app's package, addressed
        // by an android.resource URI.
        return createSoundUri("android.resource://" + context.getPackageName()
                + "/raw/new_voice_notice");
    }

    private Uri createSoundUri(String uriString) {
        return Uri.parse(uriString);
    }

    private PendingIntent createIntentClick(Context context, String msg, String msgId) {
        // The explicit target and the notification_clicked action match what
        // TimoHWActReceiver.onReceive checks. No type extra is set, so that receiver skips its
        // cancel step.
        Intent intentClick = new Intent(context, TimoHWActReceiver.class);

        intentClick.setAction("notification_clicked");
        intentClick.putExtra("msg", msg);
        intentClick.putExtra("msg_id", msgId);

        // A time-based request code gives each notification its own PendingIntent with its own
        // extras; FLAG_ONE_SHOT allows a single firing.
        PendingIntent pendingIntentClick = PendingIntent.getBroadcast(context,
                (int) System.currentTimeMillis(), intentClick,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntentClick;
    }

    private Notification createNotification(Context context, String title, String content,
            Uri soundUri,
            String msgId, String msg) {

        PendingIntent pendingIntentClick = createIntentClick(context, msg, msgId);

        // setAutoCancel removes the notification when it is tapped. The msg passed in is the raw
        // payload string, which reaches TimoHWActReceiver as its msg extra.
        Notification notification = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_VIBRATE) // 使用系统默认的振动
                .setAutoCancel(true) // 点击后取消
                .setSound(soundUri)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)  // 设置标题
                .setContentText(content)  // 设置内容
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.hwpush_small_notification)
                .setLargeIcon(
                        NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),
                        R.drawable.hwpush_notification))
                .setContentIntent(pendingIntentClick)
                .build();

        return notification;
    }
}
