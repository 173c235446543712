/*
 * Builds the "home" request TCP message. create fills a payload with the sender, the recipients
 * and a stamp, and copies the current call session id. toJsonStr stores the object's JSON text as
 * a string under "data" in an envelope with sub_type 28. toTcpMessage encodes that envelope as
 * UTF-8 into a message of type 123. It also sends a trace ping that names the first recipient and
 * logs the JSON. The payload also carries a fixed "Android" device field.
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
public class TcpOneKeyHomeRequest extends BaseTcpBean{
    private static final String TAG = TcpOneKeyHomeRequest.class.getSimpleName();

    public static TcpOneKeyHomeRequest create(long from_user_id, List<Long> to_ids, long stamp){
        TcpOneKeyHomeRequest tcpOneKeyHomeRequest = new TcpOneKeyHomeRequest();
        OneKeyHomeInfo oneKeyHomeInfo = new OneKeyHomeInfo();
        oneKeyHomeInfo.from_user_id = from_user_id;
        oneKeyHomeInfo.to_ids = to_ids;
        oneKeyHomeInfo.stamp = stamp;
        tcpOneKeyHomeRequest.data = oneKeyHomeInfo;
        tcpOneKeyHomeRequest.localSession = R1VideoCallManager.getInstance().getSessionId();

        return tcpOneKeyHomeRequest;
    }

    public String type = "home";
    /**
     * Starts as an empty payload with null to_ids, so calling toTcpMessage without create throws
     * when it reads the first recipient.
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
        sendMessage.tag = "requestvideocallonekeyhome";

        // Reads the first recipient, so to_ids must be non-null and non-empty.
        TraceBean traceBean = TraceBean.createSendCallTcpBean(type, "" + data.getTo_ids().get(0));
        TraceManager.getInstance().sendPing(traceBean);
        // This is a second serialization, used only for the log.
        String jsonStr = toJsonStr();
        LogUtils.d(TAG + "_Video_Call", "send video call onekeyhome " + " request:" + jsonStr);
        return sendMessage;
    }

    public static class OneKeyHomeInfo {
        private long from_user_id;
        /**
         * This field has no setter and always holds "Android" in this payload.
         */
        private String device ="Android";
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
