/*
 * Builds an incoming_call notice with sender id, target ids and stamp, serialized by toJsonStr as
 * a string under data with sub_type 28. The three-argument create takes the session id from
 * R1VideoCallManager and prepares the TcpSendMessage at once. The four-argument create uses the
 * given session and leaves sendMessage null until initTcpMessage is called.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.bean.datasource.TraceBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.JsonUtils;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class TcpIReceiveInComingCall extends BaseTcpBean {
    private String type = "incoming_call";
    /**
     * Transient, so serializers honoring the modifier omit it from toJsonStr's output.
     */
    private transient TcpSendMessage sendMessage;
    private InComingCall data;

    /**
     * Exceptions from put are swallowed, and whatever keys were added before the failure are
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

    public static TcpIReceiveInComingCall create(long from_user_id, List<Long> to_ids, long stamp) {
        TcpIReceiveInComingCall inComingCallReceive = new TcpIReceiveInComingCall();
        InComingCall inComingCall = new InComingCall();
        inComingCall.from_user_id = from_user_id;
        inComingCall.to_ids = to_ids;
        inComingCall.stamp = stamp;
        inComingCallReceive.data = inComingCall;
        inComingCallReceive.localSession = R1VideoCallManager.getInstance().getSessionId();
        inComingCallReceive.initTcpMessage();
        return inComingCallReceive;
    }
    /**
     * Does not call initTcpMessage, so no trace ping is sent and getSendMessage returns null until
     * the caller runs it.
     */
    public static TcpIReceiveInComingCall create(long from_user_id, List<Long> to_ids, long stamp, String sessionID) {
        TcpIReceiveInComingCall inComingCallReceive = new TcpIReceiveInComingCall();
        InComingCall inComingCall = new InComingCall();
        inComingCall.from_user_id = from_user_id;
        inComingCall.to_ids = to_ids;
        inComingCall.stamp = stamp;
        inComingCallReceive.data = inComingCall;
        inComingCallReceive.localSession = sessionID;
        return inComingCallReceive;
    }

    public static class InComingCall extends BaseSeriableBean {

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
     * Needs at least one id in to_ids, since an empty list throws IndexOutOfBoundsException. The
     * trace bean uses the overload without a session id. Each call rebuilds sendMessage and sends
     * another ping.
     */
    public void initTcpMessage(){
        sendMessage = new TcpSendMessage(TcpConstants.COMMON,toJsonStr().getBytes(Charset.forName("utf-8")),"incoming_call");
        TraceBean traceBean = TraceBean.createSendCallTcpBean(type,""+data.to_ids.get(0));
        TraceManager.getInstance().sendPing(traceBean);
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
