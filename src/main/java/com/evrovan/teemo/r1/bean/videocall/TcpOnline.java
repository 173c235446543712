/*
 * Builds the TCP request that asks whether the listed users are online, and traces it. create
 * stores the sender, the recipient ids and a stamp in an OnlineRequest. It sets the caller's
 * session id as is, then calls initTcpMessage. That method encodes the object through toJsonStr
 * into a TcpSendMessage and sends a trace ping for the first recipient.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bean.datasource.TraceBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.JsonUtils;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

/**
 *  查询在线状态
 */
@NBSInstrumented
public class TcpOnline extends BaseTcpBean {


    public static class OnlineRequest extends BaseSeriableBean {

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

    /**
     * With sub_type fixed at 28, this type string is what marks the message as an online query.
     */
    private String type = "online";
    private OnlineRequest data;
    private transient TcpSendMessage sendMessage;

    /**
     * Unlike the other builders, sessionId comes before stamp here. Swapping the arguments
     * compiles only where the types match, so check the call order.
     */
    public static TcpOnline create(long from_user_id, List<Long> to_ids, String sessionId, long stamp) {
        TcpOnline tcpVideoCallOutRequest = new TcpOnline();
        OnlineRequest makeCallRequest = new OnlineRequest();
        makeCallRequest.from_user_id = from_user_id;
        makeCallRequest.to_ids = to_ids;
        makeCallRequest.stamp = stamp;
        tcpVideoCallOutRequest.data = makeCallRequest;
        // There is no blank check or fallback to the manager's session here. A null or empty
        // sessionId is stored exactly as given.
        tcpVideoCallOutRequest.localSession = sessionId;
        tcpVideoCallOutRequest.initTcpMessage();
        return tcpVideoCallOutRequest;
    }

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try {
            // The serialized object goes in as a String, so it sits escaped inside "data".
            finalJson.put("sub_type", 28);
            finalJson.put("data", subjson);
        } catch (Exception e) {
        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }


    /**
     * The method returns the message it just stored, so a caller can use the result directly
     * instead of calling getSendMessage.
     */
    public TcpSendMessage initTcpMessage() {
        sendMessage = new TcpSendMessage(TcpConstants.COMMON, this.toJsonStr().getBytes(Charset.forName("utf-8")), "requestonline");

        // This reads the private to_ids field directly, which the outer class is allowed to do.
        // The list must be non-null and non-empty. For example, [2001] gives the trace target
        // "2001".
        TraceBean traceBean = TraceBean.createSendCallTcpBean(type, data.to_ids.get(0) + "", localSession);

        TraceManager.getInstance().sendPing(traceBean);
        return sendMessage;
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
