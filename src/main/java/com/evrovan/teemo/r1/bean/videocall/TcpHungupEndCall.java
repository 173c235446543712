/*
 * Builds the TCP notice for ending a call. create fills an EndCallRequest, sets the session and
 * then calls initTcpMessage, which serializes the whole bean through toJsonStr, wraps the UTF-8
 * bytes in a TcpSendMessage of type COMMON and sends a trace ping naming the first target. Callers
 * then take the prepared message from getSendMessage.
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
 * EndCall结束通话（挂断）的Tcp通知。
 */
@NBSInstrumented
public class TcpHungupEndCall extends BaseTcpBean {

    public String type = "hungup_endcall";
    public EndCallRequest data;
    /**
     * Transient, so Java serialization, and JSON serializers that honor the modifier, leave it out
     * of the bean's own JSON.
     */
    private transient TcpSendMessage sendMessage;

    /**
     * data and localSession must be set before initTcpMessage, which reads both; to_ids must be
     * non-null.
     */
    public static TcpHungupEndCall create(long from_user_id, List<Long> to_ids, String sessionId, long stamp, String callId) {
        TcpHungupEndCall tcpHungupEndCall = new TcpHungupEndCall();
        EndCallRequest endCallRequest = new EndCallRequest();
        endCallRequest.from_user_id = from_user_id;
        endCallRequest.to_ids = to_ids;
        endCallRequest.stamp = stamp;
        endCallRequest.room_id = callId;
        tcpHungupEndCall.data = endCallRequest;
        tcpHungupEndCall.localSession = sessionId;
        tcpHungupEndCall.initTcpMessage();
        return tcpHungupEndCall;
    }

    /**
     * The bean's JSON goes in as a string value, giving {"sub_type":28,"data":"{...}"}, so readers
     * must parse data a second time. A failed put is swallowed and the keys added before it are
     * returned.
     */
    public String toJsonStr() {
        JSONObject json = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try {
            json.put("sub_type", 28);
            json.put("data",subjson);
        } catch (Exception e) {

        }
        return json.toString();
    }

    /**
     * 初始化tcp发送消息
     */
    public void initTcpMessage(){
        sendMessage = new TcpSendMessage(TcpConstants.COMMON,toJsonStr().getBytes(Charset.forName("utf-8")),"hungup_endcall");

        String targetUserId = "";
        // An empty to_ids list leaves the trace target as an empty string; for [1001, 1002] it
        // becomes "1001".
        if (data.to_ids.size()>0){
            targetUserId+=data.to_ids.get(0);
        }
        TraceBean traceBean = TraceBean.createSendCallTcpBean(type,targetUserId,localSession);
        TraceManager.getInstance().sendPing(traceBean);
    }

    public static class EndCallRequest extends BaseSeriableBean {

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

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
