/*
 * Builds the "home_change_video" TCP message. create fills a payload with the sender, the
 * recipients and a stamp, and copies the current call session id. toJsonStr places the object's
 * JSON text as a string under "data" in an envelope with sub_type 28. toTcpMessage wraps that text
 * as UTF-8 bytes in a message of type 123 with its own tag and logs it. Unlike the incoming-call
 * and home request builders, it sends no trace ping.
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
public class TcpOneKeyHome2VideoCall extends BaseTcpBean {
    private static final String TAG = TcpOneKeyHome2VideoCall.class.getSimpleName();

    public static TcpOneKeyHome2VideoCall create(long from_user_id, List<Long> to_ids, long stamp) {
        TcpOneKeyHome2VideoCall tcpOneKeyHome2VideoCall = new TcpOneKeyHome2VideoCall();
        MakeCallRequest makeCallRequest = new MakeCallRequest();
        makeCallRequest.from_user_id = from_user_id;
        makeCallRequest.to_ids = to_ids;
        makeCallRequest.stamp = stamp;
        tcpOneKeyHome2VideoCall.data = makeCallRequest;
        tcpOneKeyHome2VideoCall.localSession = R1VideoCallManager.getInstance().getSessionId();

        return tcpOneKeyHome2VideoCall;
    }

    /**
     * These fields are declared after create, but they are still set when the constructor runs,
     * before create assigns data.
     */
    private String type = "home_change_video";
    private MakeCallRequest data;

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        // The whole object, including type and data, is written as one JSON text and stored as a
        // string value.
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
        sendMessage.tag = "onekeyhome2videocall";

        // The second toJsonStr call serializes the object again just for the log.
        LogUtils.d(TAG + "_Video_Call", "send onekeyhome2videocall request:" + toJsonStr());
        return sendMessage;
    }

    /**
     * The payload sent as data; nothing here checks that to_ids is non-empty.
     */
    public static class MakeCallRequest {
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
