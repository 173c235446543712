/*
 * Builds the "incoming_call" TCP message. create fills the payload and copies the current session
 * id from the call manager. toJsonStr turns the whole object into JSON text and stores it as a
 * string under "data" of an envelope with sub_type 28. toTcpMessage encodes that envelope as UTF-8
 * into a message of type 123, sends a trace ping for the first recipient and logs the JSON.
 */
package com.evrovan.teemo.r1.business.videocall.data;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.business.videocall.data.base.BaseTcpBean;
import com.evrovan.teemo.r1.data.bean.TraceBean;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.manager.TraceManager;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class TcpIReceiveInComingCall extends BaseTcpBean {

    /**
     * This type name is also the event name given to the trace ping in toTcpMessage.
     */
    private String type = "incoming_call";
    private InComingCall data;

    public static TcpIReceiveInComingCall create(long from_user_id, List<Long> to_ids, long stamp) {
        TcpIReceiveInComingCall inComingCallReceive = new TcpIReceiveInComingCall();
        InComingCall inComingCall = new InComingCall();
        inComingCall.from_user_id = from_user_id;
        inComingCall.to_ids = to_ids;
        inComingCall.stamp = stamp;
        inComingCallReceive.data = inComingCall;
        // localSession comes from BaseTcpBean and is filled from the call manager's session at
        // creation time.
        inComingCallReceive.localSession = R1VideoCallManager.getInstance().getSessionId();

        return inComingCallReceive;
    }

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        // subjson is a String, so "data" holds escaped JSON text rather than a nested object.
        String subjson = JsonUtils.toJson(this);
        try {
            // If a put fails, the exception is ignored and the envelope may be missing that key.
            finalJson.put("sub_type", 28);
            finalJson.put("data", subjson);
        } catch (Exception e) {
        }
        // finalJson is always a non-null JSONObject, so the first branch is always the one taken.
        return finalJson instanceof JSONObject
                ? NBSJSONObjectInstrumentation.toString(finalJson)
                : finalJson.toString();
    }

    public TcpSendMessage toTcpMessage() {
        TcpSendMessage sendMessage = new TcpSendMessage();
        sendMessage.type = 123;
        sendMessage.bytes = toJsonStr().getBytes(Charset.forName("utf-8"));
        sendMessage.tag = "incoming_call";
        // Needs a non-empty to_ids list: an empty list throws IndexOutOfBoundsException, and a
        // null one throws NullPointerException.
        TraceBean bean = TraceBean.createSendCallTcpBean(type, data.to_ids.get(0) + "");
        TraceManager.getInstance().sendPing(bean);
        // toJsonStr runs a second time here just for the log text.
        LogUtils.d("111", "I receive incoming_call:" + toJsonStr());
        return sendMessage;
    }

    /**
     * The payload: sender id, recipient ids and a stamp, all set through create.
     */
    public static class InComingCall {
        private long from_user_id;
        private List<Long> to_ids;
        private long stamp;

        public long getFrom_user_id() {
            return from_user_id;
        }

        public void setFrom_user_id(long from_user_id) {
            this.from_user_id = from_user_id;
        }

        public List<Long> getTo_ids() {
            return to_ids;
        }

        public void setTo_ids(List<Long> to_ids) {
            this.to_ids = to_ids;
        }

        public long getStamp() {
            return stamp;
        }

        public void setStamp(long stamp) {
            this.stamp = stamp;
        }
    }
}
