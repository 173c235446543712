/*
 * Receives broadcasts from the push layer and branches on the action. A new device token is sent
 * to the server. A clicked notification clears all notifications, runs the payload's custom action
 * and reports a click. A received message reports a receipt. For video-call payloads, whose
 * top-level type is "apply" or "invite", the receiver also sends a trace ping that carries the
 * call's session. On receipt of a push at most 60 seconds old, it also flags a push wake-up and
 * posts EnableTcp. Small helpers read the payload fields, each parsing the JSON again and falling
 * back to empty or zero on any exception.
 */
package com.evrovan.teemo.r1.push;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.teemo.r1.bean.datasource.TraceBean;
import com.evrovan.teemo.r1.bean.videocall.PushBean;
import com.evrovan.teemo.r1.bus.RxBus;
import com.evrovan.teemo.r1.bus.message.EnableTcp;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;
import com.evrovan.teemo.r1.utils.VideoCallUtils;

import org.json.JSONObject;

@NBSInstrumented
public class PushCommonReciver extends BroadcastReceiver {
    private static final String TAG = PushCommonReciver.class.getSimpleName();

    /**
     * These action strings are what onReceive compares against, so they must match the actions the
     * push layer broadcasts.
     */
    public static final String BROADCAST_ACTION_DEVICE_TOKEN = "sogou.timo.push.device_token";
    public static final String BROADCAST_ACTION_RECEIVE_MESSAGE = "sogou.timo.push.message.receive";
    public static final String BROADCAST_ACTION_CLICK_MESSAGE = "sogou.timo.push.message.click";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtils.i(TAG, action);
        if (BROADCAST_ACTION_DEVICE_TOKEN.equals(action)) {
            String deviceToken = intent.getStringExtra("device_token");
            String from = intent.getStringExtra("from");
            // from must name a PushType constant exactly, because enum valueOf throws for any
            // other value, including null.
            PushActionManager.PushType pushType = PushActionManager.PushType.valueOf(from);
            LogUtils.i(TAG,deviceToken + "|" + pushType);
            PushHelper.getInstance().sendClientIdToServer(context,deviceToken, pushType);
        } else if (BROADCAST_ACTION_CLICK_MESSAGE.equals(action)) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // 取消所有通知
            manager.cancelAll();
            String from = intent.getStringExtra("from");
            PushActionManager.PushType pushType = PushActionManager.PushType.valueOf(from);
            String payload = intent.getStringExtra("message");
            // All three branches do the same thing. A push type outside them skips the custom
            // action but is still reported below.
            if(PushActionManager.PushType.xiaomi.equals(pushType)){
                LogUtils.i(TAG,payload + "|" + pushType);
                PushHelper.getInstance().clickCustomAction(context,payload);
            } else if (PushActionManager.PushType.huawei.equals(pushType)) {
                LogUtils.i(TAG,payload + "|" + pushType);
                PushHelper.getInstance().clickCustomAction(context,payload);
            } else if (PushActionManager.PushType.umeng.equals(pushType)) {
                LogUtils.i(TAG,payload + "|" + pushType);
                PushHelper.getInstance().clickCustomAction(context,payload);
            }
            LogUtils.i(TAG, "Click Push - pushType:" + pushType + ",payload:" + payload);
            // The click is reported for every push type, using the msg_id extra.
            PushHelper.getInstance().sendClientActToServer(context, intent.getStringExtra("msg_id"), pushType,
                    PushHelper.PushActType.click);
            if (isVideoCallPush(payload)) {
                PushBean pushBean = new PushBean();
                pushBean.payload = payload;
                String type = getType(payload);
                String remoteSession = getRemoteSession(payload);
                // Uses the sender's localSession from source_data as this trace's session, or a
                // fixed fallback string when that value is blank.
                if (!StringUtils.isBlank(remoteSession)) {
                    pushBean.localSession = remoteSession;
                } else {
                    pushBean.localSession = "00000000000.2";
                }
                TraceBean traceBean = TraceBean.createClickPushBean(type, pushBean);
                TraceManager.getInstance().sendPing(traceBean);
            }
        } else if (BROADCAST_ACTION_RECEIVE_MESSAGE.equals(action)) {
            String msgId = intent.getStringExtra("msg_id");
            String from = intent.getStringExtra("from");
            String payload = intent.getStringExtra("msg");
            PushActionManager.PushType pushType = PushActionManager.PushType.valueOf(from);
            PushHelper.PushActType pushActType = PushHelper.PushActType.receive;
            LogUtils.i(TAG, "Receive push: pushType:" + pushType + ",pushActType:" + pushActType + ",payload:" + payload);
            // Each known type reports a receipt with its own constant, and an unknown type sends
            // nothing.
            if(PushActionManager.PushType.huawei.equals(pushType)){
                PushHelper.getInstance().sendClientActToServer(context, msgId, PushActionManager.PushType.huawei, pushActType);
            }else if(PushActionManager.PushType.xiaomi.equals(pushType)){
                PushHelper.getInstance().sendClientActToServer(context,msgId, PushActionManager.PushType.xiaomi, pushActType);
            }else if(PushActionManager.PushType.umeng.equals(pushType)){
                PushHelper.getInstance().sendClientActToServer(context,msgId, PushActionManager.PushType.umeng, pushActType);
            }
            if (isVideoCallPush(payload)) {
                PushBean pushBean = new PushBean();
                pushBean.payload = payload;
                String remoteSession = getRemoteSession(payload);
                // Unlike the click branch, this branch also treats "0.0" as missing and replaces
                // it with the fallback.
                if (!StringUtils.isBlank(remoteSession) && !"0.0".equals(remoteSession)) {
                    pushBean.localSession = remoteSession;
                } else {
                    pushBean.localSession = "00000000000.2";
                }
                String type = getType(payload);
                TraceBean traceBean = TraceBean.createReceivePushBean(type, pushBean);
                TraceManager.getInstance().sendPing(traceBean);
                // Only a fresh push flags a wake-up through push and posts EnableTcp on the bus.
                // An expired push is still traced.
                boolean isOverDued = isOverDued(payload);
                if (!isOverDued) {
                    VideoCallUtils.setWakeupThroughPush(true);
                    RxBus.getDefault().post(new EnableTcp());
                }
            }
        }
    }

    /**
     * Subtracts the payload's stamp from the adjusted current time in milliseconds. For example, a
     * stamp of 1,000,000 and a current time of 1,050,000 give 50,000, which is not expired, while
     * 1,070,000 gives 70,000, which is expired. A missing or unreadable stamp is 0, so that push
     * always counts as expired.
     */
    public boolean isOverDued(String payload) {
        long pushStamp = getStamp(payload);
        long nowStamp = TimestampUtils.getAdjustTimeStamp();
        // pushes older than 60 seconds count as expired
        boolean overdued = (nowStamp - pushStamp) > 60000L ? true : false;
        LogUtils.d(TAG,"push stamp:" + pushStamp + ",nowStamp:" + nowStamp + ",(nowStamp - pushStamp):" + (nowStamp - pushStamp)/1000 + "s,overdued:" + overdued);
        return overdued;
    }

    /**
     * source_data holds a JSON string inside the payload, which is parsed a second time to reach
     * data.stamp. If any level is missing, the result stays 0.
     */
    public long getStamp(String payload) {
        long stamp = 0;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(payload);
            if (jsonObject.has("source_data")) {
                String sourceData = jsonObject.getString("source_data");
                if (!StringUtils.isBlank(sourceData)) {
                    JSONObject sourceDataJSON = NBSJSONObjectInstrumentation.init(sourceData);
                    if (sourceDataJSON.has("data")) {
                        JSONObject data = sourceDataJSON.getJSONObject("data");
                        if (data.has("stamp")) {
                            stamp = data.getLong("stamp");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            stamp = 0;
        }
        return stamp;
    }

    /**
     * Reads the top-level type field, returning "" when the field is absent or any exception
     * occurs.
     */
    public String getType(String payload) {
        String type = "";
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(payload);
            if (jsonObject.has("type")) {
                type = jsonObject.getString("type");
            }
        } catch (Exception e) {
            e.printStackTrace();
            type = "";
        }
        return type;
    }

    /**
     * Reads localSession directly from the nested source_data object, not from its data object as
     * getStamp does. Returns "" when any level is missing.
     */
    public String getRemoteSession(String payload) {
        String remoteSession = "";
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(payload);
            if (jsonObject.has("source_data")) {
                String sourceData = jsonObject.getString("source_data");
                if (!StringUtils.isBlank(sourceData)) {
                    JSONObject sourceDataJSON = NBSJSONObjectInstrumentation.init(sourceData);
                    if (sourceDataJSON.has("localSession")) {
                        remoteSession = sourceDataJSON.getString("localSession");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            remoteSession = "";
        }
        return remoteSession;
    }

    //检查是否视频相关的，判断依据就是 type 为 apply 或 invite
    public boolean isVideoCallPush(String payload) {
        // A blank type fails the check before the string comparisons run.
        String type = getType(payload);
        return !StringUtils.isBlank(type) && (type.equals("apply") || type.equals("invite"));
    }
}
