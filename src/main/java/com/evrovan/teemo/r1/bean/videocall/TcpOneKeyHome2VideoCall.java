/*
 * Builds the outgoing TCP message that turns a one-key-home session into a video call. The static
 * create method fills a MakeCallRequest with the sender id, the recipient ids and a stamp, and
 * takes the session id from R1VideoCallManager. It then calls initTcpMessage, which serializes the
 * whole object through toJsonStr and wraps the UTF-8 bytes in a TcpSendMessage. Callers read the
 * finished message from getSendMessage.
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

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class TcpOneKeyHome2VideoCall extends BaseTcpBean {
    private static final String TAG = TcpOneKeyHome2VideoCall.class.getSimpleName();
    /**
     * Every request in this package writes the same sub_type of 28, so this type string is what
     * sets this message apart from the others.
     */
    private String type = "home_change_video";
    /**
     * Holds the bytes as they were at the last initTcpMessage call. Changing data later does not
     * update it until initTcpMessage runs again.
     */
    private transient TcpSendMessage sendMessage;

    public static class MakeCallRequest extends BaseSeriableBean {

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
     * Stays null until create assigns it, so toJsonStr on a bare instance serializes no request
     * body.
     */
    private MakeCallRequest data;

    public static TcpOneKeyHome2VideoCall create(long from_user_id, List<Long> to_ids, long stamp) {
        TcpOneKeyHome2VideoCall tcpOneKeyHome2VideoCall = new TcpOneKeyHome2VideoCall();
        MakeCallRequest makeCallRequest = new MakeCallRequest();
        makeCallRequest.from_user_id = from_user_id;
        makeCallRequest.to_ids = to_ids;
        makeCallRequest.stamp = stamp;
        tcpOneKeyHome2VideoCall.data = makeCallRequest;
        // The session and data must be set before initTcpMessage below, because the message bytes
        // are captured from them at that moment.
        tcpOneKeyHome2VideoCall.localSession = R1VideoCallManager.getInstance().getSessionId();
        tcpOneKeyHome2VideoCall.initTcpMessage();
        return tcpOneKeyHome2VideoCall;
    }

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try {
            finalJson.put("sub_type", 28);
            // The inner JSON is put as a String, so it ends up escaped inside the outer object,
            // shaped like {"sub_type":28,"data":"{\"type\":...}"}, and not as a nested object.
            finalJson.put("data", subjson);
        } catch (Exception e) {
        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    public void initTcpMessage() {
        sendMessage = new TcpSendMessage(TcpConstants.COMMON, this.toJsonStr().getBytes(Charset.forName("utf-8")), "onekeyhome2videocall");
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
