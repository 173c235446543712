/*
 * Builds the TCP message that invites users into a video call. create fills an InviteInfo with the
 * caller, the invitees, the room and the stamp, and takes the session id from R1VideoCallManager.
 * It then calls initTcpMessage, which serializes the bean through toJsonStr, stores the UTF-8
 * bytes in a TcpSendMessage, logs the JSON and sends a trace ping keyed by the first invitee.
 * sendMessage is transient, so Java serialization skips it.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bean.datasource.TraceBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.trace.TraceManager;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class TcpVideoCallInviteRequest extends BaseTcpBean{

    private static final String TAG = TcpVideoCallInviteRequest.class.getSimpleName();

    /**
     * Wire value of the message kind; initTcpMessage also passes it to the trace bean.
     */
    public String type = "invite";
    public InviteInfo data = new InviteInfo();
    public transient TcpSendMessage sendMessage;

    public static class InviteInfo extends BaseSeriableBean{
        private long from_user_id;
        /**
         * Starts empty, but create replaces it with the caller's list itself, not a copy.
         * initTcpMessage reads index 0, so an empty list throws IndexOutOfBoundsException and a
         * null list throws NullPointerException.
         */
        private List<Long> to_ids = new ArrayList<>();
        private long stamp;
        private String room_id;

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
    }

    /**
     * Every field must be set before initTcpMessage runs, because the bytes are fixed at that
     * point. Setters called afterwards do not change sendMessage.
     */
    public static TcpVideoCallInviteRequest create(long from_user_id, List<Long> to_ids, String room_id, long stamp) {
        TcpVideoCallInviteRequest inviteRequest = new TcpVideoCallInviteRequest();
        InviteInfo info = new InviteInfo();
        info.from_user_id = from_user_id;
        info.to_ids = to_ids;
        info.stamp = stamp;
        info.room_id = room_id;
        inviteRequest.data = info;
        // localSession is inherited from BaseTcpBean.
        inviteRequest.localSession = R1VideoCallManager.getInstance().getSessionId();
        inviteRequest.initTcpMessage();
        return inviteRequest;
    }

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        // The bean's JSON goes under "data" as a string, not as a nested object, so a reader has
        // to parse it twice.
        String subjson = JsonUtils.toJson(this);
        try {
            // Any exception from put is swallowed, and the result then lacks that key.
            finalJson.put("sub_type", 28);
            finalJson.put("data", subjson);
        } catch (Exception e) {
        } finally {
        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    public void initTcpMessage(){
        // toJsonStr runs twice in this method, once for the bytes and once for the log, and each
        // run serializes the bean again.
        sendMessage = new TcpSendMessage(TcpConstants.COMMON, toJsonStr().getBytes(Charset.forName("utf-8")),"requestvideocallinvite");
        LogUtils.d(TAG + "_Video_Call", "send video call invite request:" + toJsonStr());

        // Only the first invitee is traced, even when to_ids holds several ids.
        TraceBean bean = TraceBean.createSendCallTcpBean(type, "" + data.getTo_ids().get(0));
        TraceManager.getInstance().sendPing(bean);
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
