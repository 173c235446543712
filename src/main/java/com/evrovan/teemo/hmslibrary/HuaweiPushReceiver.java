/*
 * Receives HMS push callbacks and turns them into in-app broadcasts and system notifications. A
 * new token is forwarded as a package-scoped broadcast. A pass-through payload is parsed as JSON,
 * broadcast to the app, and then shown as a notification whose tap is routed to
 * HMSClickMessageReceiver. When a notification is opened or its button is clicked, onEvent cancels
 * it by the id HMS supplies. Title, body, sound, id and message id fall back to built-in defaults
 * when the payload omits them.
 */
package com.evrovan.teemo.hmslibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.huawei.hms.support.api.push.PushReceiver;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class HuaweiPushReceiver extends PushReceiver {

    /**
     * Prefix for log tags; each log call appends HMSPushHelper.PUSH_TAG to it.
     */
    public static final String TAG = HuaweiPushReceiver.class.getSimpleName();

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        Log.i(TAG + HMSPushHelper.PUSH_TAG, "onToken - belongId为:" + belongId + ",Token为:" + token);
        // Only the token is forwarded; belongId is logged and dropped.
        sendBroadcastDeviceToken(context, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // The payload is decoded as UTF-8, and the whole string, not just the parsed fields,
            // is later broadcast and attached to the notification tap.
            String playload = new String(msg, "UTF-8");
            Log.i(TAG + HMSPushHelper.PUSH_TAG, "onPushMsg:收到PUSH透传消息,消息内容为:" + playload);
            // Defaults for any key missing from the payload; for example
            // {"notify_id":7,"title":"Hi"} yields id 7, msg id "1", title Hi, the default content
            // and the bundled raw sound.
            int notifyId = 1;
            String msgId = "1";
            String title = "这是穿透通知标题";
            String content = "这是穿透通知内容";
            Uri soundUri = createSoundUri(context);
            // A non-JSON payload, or a notify_id that is not an int, throws here or in the lookups
            // below and lands in the catch, so neither the broadcast nor the notification is sent.
            JSONObject msgObj = NBSJSONObjectInstrumentation.init(playload);
            if (msgObj.has("notify_id")) {
                notifyId = msgObj.getInt("notify_id");
            }
            if (msgObj.has("msg_id")) {
                msgId = msgObj.getString("msg_id");
            }
            if (msgObj.has("title")) {
                title = msgObj.getString("title");
            }
            if (msgObj.has("content")) {
                content = msgObj.getString("content");
            }
            // A payload sound_uri replaces the bundled sound and is handed to Uri.parse exactly as
            // given.
            if (msgObj.has("sound_uri")) {
                soundUri = createSoundUri(msgObj.getString("sound_uri"));
            }
            // The broadcast goes out before the notification is built, so a failure while building
            // or posting the notification does not stop it.
            sendBroadcastMessageReceive(context, msgId, playload);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = createNotification(context, title, content, soundUri, msgId, playload);
            // Posting with an id that is already shown replaces that notification, so payloads
            // sharing a notify_id, including the default 1, overwrite each other.
            notificationManager.notify(notifyId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false whether or not handling succeeded.
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        // A body tap and an action-button tap both clear the notification; other events are only
        // passed on to the superclass.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            String message = extras.getString("pushMsg");
            Log.i(TAG + HMSPushHelper.PUSH_TAG, "onEvent:收到通知栏消息点击事件,notifyId:" + notifyId + ",message:" + message);
            // pushNotifyId defaults to 0 when absent, and 0 is treated as nothing to cancel.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        // The superclass sees every event, after any cancel.
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.i(TAG + HMSPushHelper.PUSH_TAG, "onPushState - Push连接状态为:" + pushState);
    }

    private Uri createSoundUri(Context ctx) {
        return createSoundUri("android.resource://" + ctx.getPackageName() + "/raw/new_voice_notice");
    }

    private Uri createSoundUri(String uri) {
        return Uri.parse(uri);
    }

    private void sendBroadcastDeviceToken(Context ctx, String deviceToken) {
        Intent intent = new Intent();
        // setPackage limits delivery to receivers in this app; the from extra lets listeners tell
        // this source apart from others that share the same action.
        intent.setPackage(ctx.getPackageName());
        intent.setAction(PushConstant.BROADCAST_ACTION_DEVICE_TOKEN);
        intent.putExtra("from", "huawei");
        intent.putExtra("device_token", deviceToken);
        ctx.sendBroadcast(intent);
        Log.i(TAG + HMSPushHelper.PUSH_TAG, "sendBroadcastDeviceToken from: huawei - device_token:" + deviceToken);
    }

    private void sendBroadcastMessageReceive(Context ctx, String msgId, String msg) {
        Intent intent = new Intent();
        intent.setPackage(ctx.getPackageName());
        intent.setAction(PushConstant.BROADCAST_ACTION_RECEIVE_MESSAGE);
        intent.putExtra("from", "huawei");
        intent.putExtra("msg_id", msgId);
        intent.putExtra("msg", msg);
        ctx.sendBroadcast(intent);
        Log.i(TAG + HMSPushHelper.PUSH_TAG, "sendBroadcastMessageReceive from: huawei - msg:" + msg);
    }

    /**
     * The request code comes from the current time truncated to int, so each PendingIntent is
     * distinct and a newer notification does not replace an earlier one's extras; FLAG_ONE_SHOT
     * lets it fire once.
     */
    private PendingIntent createIntentClick(Context ctx, String msg, String msgId) {
        Intent intentClick = new Intent(ctx, HMSClickMessageReceiver.class);
        intentClick.setAction("notification_clicked");
        intentClick.putExtra("msg", msg);
        intentClick.putExtra("msg_id", msgId);
        return PendingIntent.getBroadcast(ctx, (int) System.currentTimeMillis(), intentClick, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Builds a max-priority, auto-cancelling notification with the default vibration and the given
     * sound; tapping it sends the notification_clicked broadcast from createIntentClick.
     */
    private Notification createNotification(Context ctx, String title, String content, Uri soundUri, String msgId, String msg) {

        PendingIntent pendingIntentClick = createIntentClick(ctx, msg, msgId);
        return new NotificationCompat.Builder(ctx)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.hwpush_small_notification)
                .setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(ctx.getResources(), R.drawable.hwpush_notification))
                .setContentIntent(pendingIntentClick)
                .build();
    }
}
