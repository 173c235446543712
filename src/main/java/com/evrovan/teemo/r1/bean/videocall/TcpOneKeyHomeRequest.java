/*
 * Builds the outgoing one-key-home request and reports it to tracing. create fills a
 * OneKeyHomeInfo and picks the session id: it uses the caller's value when that value is not
 * blank, and the manager's current session otherwise. initTcpMessage then encodes the object into
 * a TcpSendMessage and sends a trace ping through TraceManager that names the first recipient.
 * Because of that, to_ids must hold at least one id before create is called.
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
import com.evrovan.teemo.r1.utils.StringUtils;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class TcpOneKeyHomeRequest extends BaseTcpBean {
    private static final String TAG = TcpOneKeyHomeRequest.class.getSimpleName();
    /**
     * The request is marked only by this type string, because sub_type is always 28.
     */
    public String  type = "home";
    /**
     * The field is set to an empty info so it is never null, and create replaces it.
     */
    public OneKeyHomeInfo  data = new OneKeyHomeInfo();
    private transient TcpSendMessage sendMessage;

    public static TcpOneKeyHomeRequest create(long from_user_id, List<Long> to_ids, long stamp, String sessionId) {
        TcpOneKeyHomeRequest tcpOneKeyHomeRequest = new TcpOneKeyHomeRequest();
        OneKeyHomeInfo oneKeyHomeInfo = new OneKeyHomeInfo();
        oneKeyHomeInfo.from_user_id = from_user_id;
        oneKeyHomeInfo.to_ids = to_ids;
        oneKeyHomeInfo.stamp = stamp;
        tcpOneKeyHomeRequest.data = oneKeyHomeInfo;
        // A non-blank sessionId such as "s1" becomes localSession directly. A blank one falls back
        // to the session R1VideoCallManager currently holds.
        if(!StringUtils.isBlank(sessionId)){
            tcpOneKeyHomeRequest.localSession = sessionId;
        }else{
            tcpOneKeyHomeRequest.localSession = R1VideoCallManager.getInstance().getSessionId();
        }

        // This must come after the session is chosen, because both the message bytes and the trace
        // record read localSession.
        tcpOneKeyHomeRequest.initTcpMessage();
        return tcpOneKeyHomeRequest;
    }

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try {
            // The serialized object is stored as a String value, so it appears escaped inside
            // "data" and not as a nested object.
            finalJson.put("sub_type", 28);
            finalJson.put("data", subjson);
        } catch (Exception e) {
        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    public void initTcpMessage() {
        sendMessage = new TcpSendMessage(TcpConstants.COMMON, this.toJsonStr().getBytes(Charset.forName("utf-8")), "requestvideocallonekeyhome");

        // Only the first recipient is traced. For example, to_ids [1001, 1002] gives the target
        // "1001". A null or empty list makes this line throw. The exception leaves create after
        // sendMessage was already assigned.
        TraceBean traceBean = TraceBean.createSendCallTcpBean(type, data.getTo_ids().get(0) + "", localSession);

        // The ping is sent while the message is being built, before any caller sends the message
        // itself.
        TraceManager.getInstance().sendPing(traceBean);

    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }


    public static class OneKeyHomeInfo extends BaseSeriableBean {

        private long from_user_id;
        private List<Long> to_ids;
        private long stamp;
        /**
         * The value is always "Android". It has no setter or getter, so every request built here
         * carries it unchanged.
         */
        private String device = "Android";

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
