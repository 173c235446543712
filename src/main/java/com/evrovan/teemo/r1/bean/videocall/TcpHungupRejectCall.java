/*
 * Builds the TCP notice that a call was rejected, in the same steps as the end-call bean: create
 * fills a RejectCallRequest and the session, then the private initTcpMessage serializes the bean,
 * wraps the UTF-8 bytes in a TcpSendMessage of type COMMON and sends a trace ping naming the first
 * target id.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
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
 * TcpRejectCall，通知接收方，本机拒绝了。
 */
@NBSInstrumented
public class TcpHungupRejectCall extends BaseTcpBean {

    /**
     * Not transient; when initTcpMessage first builds the JSON this field is still null, because
     * it is assigned only after toJsonStr returns.
     */
    private TcpSendMessage sendMessage;
    public String type = "hungup_reject";
    public RejectCallRequest data;

    /**
     * initTcpMessage is private and only create calls it, so from outside a prepared message comes
     * from create or setSendMessage.
     */
    public static TcpHungupRejectCall create(long from_user_id, List<Long> to_ids, String sessionId, long stamp, String callId) {
        TcpHungupRejectCall tcpHungupRejectCall = new TcpHungupRejectCall();
        RejectCallRequest rejectCallRequest = new RejectCallRequest();
        rejectCallRequest.from_user_id = from_user_id;
        rejectCallRequest.to_ids = to_ids;
        rejectCallRequest.stamp = stamp;
        rejectCallRequest.room_id = callId;
        tcpHungupRejectCall.data = rejectCallRequest;
        tcpHungupRejectCall.localSession = sessionId;
        tcpHungupRejectCall.initTcpMessage();
        return tcpHungupRejectCall;
    }

    public String toJsonStr() {
        JSONObject json = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try {
            // sub_type 28 is the same in the end-call and incoming-call beans; the value under
            // data is the bean's JSON as a string.
            json.put("sub_type", 28);
            json.put("data",subjson);
        } catch (Exception e) {

        }
        return json.toString();
    }

    private void initTcpMessage() {
        // The message tag is hungup_rejectcall while the JSON type field says hungup_reject.
        sendMessage = new TcpSendMessage(TcpConstants.COMMON,toJsonStr().getBytes(Charset.forName("utf-8")),"hungup_rejectcall");
        String targetUserId = "";
        // Empty to_ids gives an empty trace target; a null list throws NullPointerException.
        if (data.to_ids.size()>0){
            targetUserId+=data.to_ids.get(0);
        }
        TraceBean traceBean = TraceBean.createSendCallTcpBean(type,targetUserId,localSession);
        TraceManager.getInstance().sendPing(traceBean);
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }

    public static class RejectCallRequest extends BaseSeriableBean {
        private long from_user_id;
        private String room_id;
        private List<Long> to_ids;
        private long stamp;

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }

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
