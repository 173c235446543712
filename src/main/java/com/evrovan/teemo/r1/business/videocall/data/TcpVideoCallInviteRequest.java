/*
 * Builds the outgoing message that invites users into a video call room. create fills an
 * InviteInfo with sender, recipient ids, stamp and room id, and sets the inherited localSession
 * from the call manager. toJsonStr nests JsonUtils.toJson(this) as a string under a sub_type 28
 * envelope. toTcpMessage encodes that envelope as UTF-8 in a type 123 TcpSendMessage, logs it and
 * sends a trace ping for the first recipient. Envelope, type and tag match
 * TcpVideoCallInviteCancelRequest.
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class TcpVideoCallInviteRequest extends BaseTcpBean {
    private static final String TAG = TcpVideoCallInviteRequest.class.getSimpleName();

    public String type = "invite";
    public InviteInfo data = new InviteInfo();

    public static class InviteInfo{
        private long from_user_id;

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

        /**
         * The list starts empty, but create replaces it with the caller's list. An empty or null
         * argument therefore reaches toTcpMessage as it is.
         */
        private List<Long> to_ids = new ArrayList<>();
        private long stamp;
        private String room_id;

        public long getStamp() {
            return stamp;
        }

        public void setStamp(long stamp) {
            this.stamp = stamp;
        }

        public String getRoom_id() {
            return room_id;
        }

        public void setRoom_id(String room_id) {
            this.room_id = room_id;
        }
    }

    public static TcpVideoCallInviteRequest create(long from_user_id, List<Long> to_ids, String roomId,long stamp){
        TcpVideoCallInviteRequest tcpVideoCallInviteRequest = new TcpVideoCallInviteRequest();

        InviteInfo inviteInfo = new InviteInfo();
        inviteInfo.setFrom_user_id(from_user_id);
        inviteInfo.setTo_ids(to_ids);
        inviteInfo.setStamp(stamp);
        inviteInfo.setRoom_id(roomId);

        tcpVideoCallInviteRequest.data = inviteInfo;
        // The session id is copied once here, so later changes in the manager are not seen.
        tcpVideoCallInviteRequest.localSession = R1VideoCallManager.getInstance().getSessionId();
        return tcpVideoCallInviteRequest;
    }


    public String toJsonStr(){
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try{
            finalJson.put("sub_type",28);
            // Because the payload goes in as a String, data serializes as escaped JSON text rather
            // than a nested object.
            finalJson.put("data",subjson);
        }catch (Exception e){

        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    public TcpSendMessage toTcpMessage(){
        TcpSendMessage sendMessage = new TcpSendMessage();
        sendMessage.type = 123;
        sendMessage.bytes = toJsonStr().getBytes(Charset.forName("utf-8"));
        sendMessage.tag = "requestvideocallinvite";
        LogUtils.d(TAG+"_Video_Call","send video call invite request:"+toJsonStr());

        // Needs at least one recipient: get(0) throws on an empty list, and a null list throws
        // too. Only the first id is traced; for to_ids [5, 9], "5" is used.
        TraceBean traceBean = TraceBean.createSendCallTcpBean(type, data.getTo_ids().get(0) + "");
        TraceManager.getInstance().sendPing(traceBean);

        return sendMessage;
    }
}
