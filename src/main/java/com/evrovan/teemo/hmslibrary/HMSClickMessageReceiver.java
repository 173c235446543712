/*
 * Handles the broadcast sent when a push notification is tapped. It first dismisses the
 * notification whose id arrives in the "type" extra. Then, only for the "notification_clicked"
 * action with a non-blank "msg" extra, it re-broadcasts the message and its id as a click event.
 */
package com.evrovan.teemo.hmslibrary;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class HMSClickMessageReceiver extends BroadcastReceiver {
    public static final String CommonTAG = "_HW_PUSH";
    public static final String TYPE = "type";

    private static final String TAG = HMSClickMessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // -1 is the default when the extra is absent, so nothing is cancelled unless the sender
        // supplied a notification id.
        int type = intent.getIntExtra(TYPE, -1);
        if (type != -1) {
            //通知消息被点击，清除通知
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(type);
        }

        if (action.equals("notification_clicked")) {
            String msg = intent.getStringExtra("msg");
            String msgId = intent.getStringExtra("msg_id");
            if (StringUtils.isNotBlank(msg)) {
                Log.i(TAG + CommonTAG, "onReceive|notification_clicked|" + action + "|" + msg);
                sendBroadcastMessageClick(context, msg, msgId);
            }
        }
    }

    /**
     * 接收到消息通知被点击，发送消息广播
     */
    private void sendBroadcastMessageClick(Context ctx, String msg, String msgId) {
        Intent intent = new Intent();
        // Setting the package confines delivery to receivers inside this same app, and the "from"
        // extra marks the source as huawei for them.
        intent.setPackage(ctx.getPackageName());
        intent.setAction("sogou.timo.push.message.click");
        intent.putExtra("from", "huawei");
        intent.putExtra("message", msg);
        intent.putExtra("msg_id", msgId);
        ctx.sendBroadcast(intent);
    }
}
