/*
 * Builds the TCP message that cancels a group video call invite in a given room. create fills an
 * InviteInfo with the sender, the recipients, a stamp and the room id, and takes the session id
 * from R1VideoCallManager. initTcpMessage then encodes the object once into a TcpSendMessage and
 * logs the JSON.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

/**
 * 家庭群聊 取消呼叫请求消息
 */
@NBSInstrumented
public class TcpVideoCallInviteCancelRequest extends BaseTcpBean {
    private static final String TAG = TcpVideoCallInviteCancelRequest.class.getSimpleName();
    /**
     * With sub_type always 28, this type string is what marks the message as an invite cancel.
     */
    public String  type = "invite_cancle";
    /**
     * The field starts non-null as an empty info, and create swaps in a filled one.
     */
    public InviteInfo  data = new InviteInfo();
    /**
     * Unlike the other builders, this field is public. Code outside the class can read or replace
     * the message directly, as well as through the accessors.
     */
    public transient TcpSendMessage sendMessage;

    public static class InviteInfo extends BaseSeriableBean {

        private long from_user_id;
        private List<Long> to_ids;
        private long stamp;
        private String room_id;
        /**
         * create never sets this field, so it keeps the default 0 unless setServer_stamp is called
         * on the info.
         */
        private long server_stamp;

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

    public static TcpVideoCallInviteCancelRequest create(long from_user_id, List<Long> to_ids, String roomId, long stamp) {

        TcpVideoCallInviteCancelRequest tcpVideoCallInviteCancelRequest = new TcpVideoCallInviteCancelRequest();
        InviteInfo inviteInfo = new InviteInfo();
        inviteInfo.from_user_id = from_user_id;
        inviteInfo.to_ids = to_ids;
        inviteInfo.stamp = stamp;
        // If roomId is null, room_id simply stays null. Nothing here checks it.
        inviteInfo.room_id = roomId;
        tcpVideoCallInviteCancelRequest.data = inviteInfo;
        // This must come before initTcpMessage, because the session id is read when the bytes are
        // built.
        tcpVideoCallInviteCancelRequest.localSession = R1VideoCallManager.getInstance().getSessionId();
        tcpVideoCallInviteCancelRequest.initTcpMessage();
        return tcpVideoCallInviteCancelRequest;
    }

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try {
            finalJson.put("sub_type", 28);
            // The serialized object is put as a String value, so it appears escaped inside "data".
            finalJson.put("data", subjson);
        } catch (Exception e) {
        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    public void initTcpMessage() {
        // The third argument here is "requestvideocallinvite", so the label gives no sign that
        // this is a cancel. The type field inside the payload is what says so.
        sendMessage = new TcpSendMessage(TcpConstants.COMMON, this.toJsonStr().getBytes(Charset.forName("utf-8")), "requestvideocallinvite");
        // toJsonStr runs a second time just for the log line, so the logged text is a fresh
        // serialization and not the exact bytes stored in sendMessage.
        LogUtils.d(TAG + "_Video_Call", "send video call invite cancel request:" + this.toJsonStr());
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }

}
