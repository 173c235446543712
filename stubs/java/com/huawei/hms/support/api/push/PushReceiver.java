// Stand-in for Huawei push: a BroadcastReceiver that turns the stand-in's broadcasts (the actions
// below) into the callbacks an app overrides. The base callbacks do nothing.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    /** A token; extra EXTRA_TOKEN (String). */
    public static final String ACTION_TOKEN = "com.huawei.hms.support.api.push.TOKEN";
    /** A pass-through message; extra EXTRA_MSG (byte[]). */
    public static final String ACTION_PUSH_MSG = "com.huawei.hms.support.api.push.PUSH_MSG";
    /** A notification event; extra EXTRA_EVENT (an Event name) plus the event's own extras. */
    public static final String ACTION_EVENT = "com.huawei.hms.support.api.push.EVENT";
    /** The push connection state; extra EXTRA_PUSH_STATE (boolean). */
    public static final String ACTION_PUSH_STATE = "com.huawei.hms.support.api.push.PUSH_STATE";

    public static final String EXTRA_TOKEN = "device_token";
    public static final String EXTRA_MSG = "msg_data";
    public static final String EXTRA_EVENT = "event_type";
    public static final String EXTRA_PUSH_STATE = "push_state";

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_TOKEN.equals(action)) {
            onToken(context, intent.getStringExtra(EXTRA_TOKEN), extras);
        } else if (ACTION_PUSH_MSG.equals(action)) {
            onPushMsg(context, intent.getByteArrayExtra(EXTRA_MSG), extras);
        } else if (ACTION_EVENT.equals(action)) {
            onEvent(context, Event.valueOf(intent.getStringExtra(EXTRA_EVENT)), extras);
        } else if (ACTION_PUSH_STATE.equals(action)) {
            onPushState(context, intent.getBooleanExtra(EXTRA_PUSH_STATE, false));
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
