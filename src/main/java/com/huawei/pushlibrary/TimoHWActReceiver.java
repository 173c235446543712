/*
 * Handles taps on notifications built by TimoHWMessageReceiver, whose PendingIntent delivers the
 * action notification_clicked with the original payload in the msg and msg_id extras. It first
 * cancels the notification id given in the type extra, if there is one. It then rebroadcasts the
 * payload and a click acknowledgement to receivers inside the app's own package.
 */
package com.huawei.pushlibrary;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimoHWActReceiver extends BroadcastReceiver {

    private static final String TAG  = "TimoHWActReceiver";
    public static final String  TYPE = "type";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // -1 marks that no id was given; any other value is cancelled as a notification id.
        int type = intent.getIntExtra(TYPE, -1);
        if (type != -1) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(type);
        }
        if (action.equals("notification_clicked")) {
            // 拉起后用户需要处理的事件
            String msg = intent.getStringExtra("msg");
            String msgId = intent.getStringExtra("msg_id");
            // A blank payload sends neither broadcast, so no click acknowledgement is reported for
            // it.
            if(StringUtils.isNotBlank(msg)) {
                Log.i(TAG, "onReceive|notification_clicked|" + action + "|" + msg);
                sendBroadcastMessage(context, msg);
                sendBroadcastActClick(context, msgId);
            }
        }

    }

    private void sendBroadcastMessage(Context context, String msg) {
        Intent intent = new Intent();
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.setAction(TimoHWMessageReceiver.BROADCAST_ACTION_MESSAGE);
        intent.putExtra("from", "huawei");
        intent.putExtra("message", msg);
        context.sendBroadcast(intent);
    }

    private void sendBroadcastActClick(Context context, String msgId) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setAction(TimoHWMessageReceiver.BROADCAST_ACTION_ACT);
        intent.putExtra("from", "huawei");
        // ack_type 2 marks a click, as distinct from the 1 that TimoHWMessageReceiver sends on
        // receipt.
        intent.putExtra("ack_type", 2);
        intent.putExtra("msg_id", msgId);
        context.sendBroadcast(intent);
    }
}
