/*
 * Builds the message that cancels an outgoing call. create fills a MakeCallRequest with the
 * caller, the targets and the stamp, takes the session id from R1VideoCallManager and calls
 * initTcpMessage. That method serializes through toJsonStr and stores the UTF-8 bytes in a
 * TcpSendMessage tagged "requestvideocalloutcancel". The envelope matches the other requests:
 * sub_type 28, with the bean's JSON as a string under "data". Unlike the apply and invite
 * requests, it sends no trace ping.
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

@NBSInstrumented
public class TcpVideoCallOutCancelRequest extends BaseTcpBean{

    /**
     * This literal is the wire value, so editing its spelling changes what the peer receives.
     */
    private String type = "apply_cancle";
    private MakeCallRequest data;
    private transient TcpSendMessage sendMessage;

    public static class MakeCallRequest extends BaseSeriableBean{
        private long from_user_id;
        /**
         * Stored as passed, with no copy. Nothing here reads an element, so building with an empty
         * list does not throw.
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
     * The fields and localSession are assigned before initTcpMessage because the bytes are
     * captured there.
     */
    public static TcpVideoCallOutCancelRequest create(long from_user_id, List<Long> to_ids, long stamp) {
        TcpVideoCallOutCancelRequest outCallRequest = new TcpVideoCallOutCancelRequest();
        MakeCallRequest info = new MakeCallRequest();
        info.from_user_id = from_user_id;
        info.to_ids = to_ids;
        info.stamp = stamp;
        outCallRequest.data = info;
        outCallRequest.localSession = R1VideoCallManager.getInstance().getSessionId();
        outCallRequest.initTcpMessage();
        return outCallRequest;
    }

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try {
            // Every request here uses sub_type 28; only the type field inside "data" differs
            // between them.
            finalJson.put("sub_type", 28);
            finalJson.put("data", subjson);
        } catch (Exception e) {
        } finally {
        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    public void initTcpMessage(){
        sendMessage = new TcpSendMessage(TcpConstants.COMMON,toJsonStr().getBytes(Charset.forName("utf-8")),"requestvideocalloutcancel");
        // The JSON is serialized a second time just for this log line.
        LogUtils.d("111","send video call cancel request:" + toJsonStr());
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
