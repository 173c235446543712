/*
 * Builds the "apply" message that starts an outgoing call. Unlike the invite and cancel requests,
 * create takes the session id as a parameter instead of asking R1VideoCallManager. initTcpMessage
 * serializes the bean into a TcpSendMessage tagged "requestvideocallout". It then sends a trace
 * ping with the type, the first target id and localSession.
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

@NBSInstrumented
public class TcpVideoCallOutRequest extends BaseTcpBean{

    private String type = "apply";
    private MakeCallRequest data;
    private transient TcpSendMessage sendMessage;

    public static class MakeCallRequest extends BaseSeriableBean{
        private long from_user_id;
        /**
         * Must hold at least one id, because initTcpMessage reads element 0. An empty list throws
         * IndexOutOfBoundsException.
         */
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
     * localSession must be set before initTcpMessage, because the trace bean reads it there.
     */
    public static TcpVideoCallOutRequest create(long from_user_id, List<Long> to_ids, String sessionId, long stamp) {
        TcpVideoCallOutRequest outCallRequest = new TcpVideoCallOutRequest();
        MakeCallRequest info = new MakeCallRequest();
        info.from_user_id = from_user_id;
        info.to_ids = to_ids;
        info.stamp = stamp;
        outCallRequest.data = info;
        outCallRequest.localSession = sessionId;
        outCallRequest.initTcpMessage();
        return outCallRequest;
    }

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        // The envelope is sub_type 28, with this bean's JSON as a string under "data". A failed
        // put is swallowed silently.
        String subjson = JsonUtils.toJson(this);
        try {
            finalJson.put("sub_type", 28);
            finalJson.put("data", subjson);
        } catch (Exception e) {
        } finally {
        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    public void initTcpMessage(){
        sendMessage = new TcpSendMessage(TcpConstants.COMMON,toJsonStr().getBytes(Charset.forName("utf-8")),"requestvideocallout");

        // Unlike the invite trace, this one also carries the session id. Only the first target is
        // traced.
        TraceBean bean = TraceBean.createSendCallTcpBean(type, "" + data.to_ids.get(0), localSession);
        TraceManager.getInstance().sendPing(bean);
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
