/*
 * Builds the "home_cancle" TCP message to cancel a request. create fills a payload with the
 * sender, the recipients and a stamp, and copies the current call session id. toJsonStr stores the
 * object's JSON text as a string under "data" in an envelope with sub_type 28. toTcpMessage turns
 * it into UTF-8 bytes in a message of type 123 with its own tag and logs it. It sends no trace
 * ping, so an empty recipient list does not fail here.
 */
package com.evrovan.teemo.r1.business.videocall.data;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.business.videocall.data.base.BaseTcpBean;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class TcpOneKeyHomeCancelRequest extends BaseTcpBean {
    private static final String TAG = TcpOneKeyHomeCancelRequest.class.getSimpleName();

    public static TcpOneKeyHomeCancelRequest create(long from_user_id, List<Long> to_ids, long stamp) {
        TcpOneKeyHomeCancelRequest tcpOneKeyHomeCancelRequest = new TcpOneKeyHomeCancelRequest();
        OneKeyHomeInfo oneKeyHomeInfo = new OneKeyHomeInfo();
        oneKeyHomeInfo.from_user_id = from_user_id;
        oneKeyHomeInfo.to_ids = to_ids;
        oneKeyHomeInfo.stamp = stamp;
        tcpOneKeyHomeCancelRequest.data = oneKeyHomeInfo;
        tcpOneKeyHomeCancelRequest.localSession = R1VideoCallManager.getInstance().getSessionId();

        return tcpOneKeyHomeCancelRequest;
    }

    /**
     * The public fields mean callers can change type or data after create, before the message is
     * built.
     */
    public String type = "home_cancle";
    /**
     * Starts as an empty payload with zero ids and null to_ids; create replaces it.
     */
    public OneKeyHomeInfo data = new OneKeyHomeInfo();

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try {
            finalJson.put("sub_type", 28);
            finalJson.put("data", subjson);
        } catch (Exception e) {
        }
        return finalJson instanceof JSONObject
                ? NBSJSONObjectInstrumentation.toString(finalJson)
                : finalJson.toString();
    }

    public TcpSendMessage toTcpMessage() {
        TcpSendMessage sendMessage = new TcpSendMessage();
        sendMessage.type = 123;
        sendMessage.bytes = toJsonStr().getBytes(Charset.forName("utf-8"));
        sendMessage.tag = "requestonekeyhomecancel";

        // toJsonStr is run again here for the log text.
        LogUtils.d(TAG + "_Video_Call", "send video call onekeyhome " + " cancel request:" + toJsonStr());
        return sendMessage;
    }

    /**
     * Same fields as the other request payloads; here it is the data of the cancel message.
     */
    public static class OneKeyHomeInfo {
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
