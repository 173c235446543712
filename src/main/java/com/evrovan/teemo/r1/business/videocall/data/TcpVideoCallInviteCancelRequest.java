/*
 * Builds the outgoing message that withdraws a video call invite. create fills an InviteInfo with
 * sender, recipient ids, stamp and room id, and sets the inherited localSession from the call
 * manager. toJsonStr places the result of JsonUtils.toJson(this) under a sub_type 28 envelope.
 * toTcpMessage turns that envelope into UTF-8 bytes in a type 123 TcpSendMessage and logs it. The
 * expected order is create, then toTcpMessage.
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
public class TcpVideoCallInviteCancelRequest extends BaseTcpBean {

    private static final String TAG = TcpVideoCallInviteCancelRequest.class.getSimpleName();

    /**
     * create leaves this value unchanged, so a request built through create is sent with this
     * type.
     */
    public String type = "invite_cancle";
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

        private List<Long> to_ids;
        private long stamp;
        private String room_id;
        /**
         * create never sets this field, so it stays 0 unless setServer_stamp is called.
         */
        private long server_stamp;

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

        public long getServer_stamp() {
            return server_stamp;
        }

        public void setServer_stamp(long server_stamp) {
            this.server_stamp = server_stamp;
        }
    }

    public static TcpVideoCallInviteCancelRequest create(long from_user_id, List<Long> to_ids, String roomId, long stamp){
        TcpVideoCallInviteCancelRequest tcpVideoCallInviteCancelRequest = new TcpVideoCallInviteCancelRequest();

        TcpVideoCallInviteCancelRequest.InviteInfo inviteInfo = new TcpVideoCallInviteCancelRequest.InviteInfo();
        inviteInfo.setFrom_user_id(from_user_id);
        inviteInfo.setTo_ids(to_ids);
        inviteInfo.setStamp(stamp);
        inviteInfo.setRoom_id(roomId);

        tcpVideoCallInviteCancelRequest.data = inviteInfo;
        // The session id is read when the request is built, so a later session change in the
        // manager does not reach this request.
        tcpVideoCallInviteCancelRequest.localSession = R1VideoCallManager.getInstance().getSessionId();
        return tcpVideoCallInviteCancelRequest;
    }


    public String toJsonStr(){
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try{
            finalJson.put("sub_type",28);
            // subjson is a String, so org.json stores it as a quoted value. The data entry is
            // therefore escaped JSON text, not a nested object.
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
        // toJsonStr runs again here, so the logged text is rebuilt rather than taken from the
        // bytes being sent.
        LogUtils.d(TAG+"_Video_Call","send video call invite cancel request:"+toJsonStr());
        return sendMessage;
    }
}
