/*
 * Builds the TCP message that cancels a one-key-home request. The create method fills a
 * OneKeyHomeInfo with the sender, the recipients and a stamp, and takes the session id from
 * R1VideoCallManager. It then encodes the whole object once into a TcpSendMessage through
 * initTcpMessage. toJsonStr wraps the serialized object under "data" next to sub_type 28.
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

/**
 * 一键回家取消请求消息
 */
@NBSInstrumented
public class TcpOneKeyHomeCancelRequest extends BaseTcpBean {
    private static final String TAG = TcpOneKeyHomeCancelRequest.class.getSimpleName();
    /**
     * The string is written exactly as spelled. Because sub_type is always 28, this value is what
     * identifies the message as a cancel.
     */
    public String  type = "home_cancle";
    /**
     * The field starts as an empty info, so data is never null even before create runs. create
     * then replaces it with a filled instance.
     */
    public OneKeyHomeInfo  data = new OneKeyHomeInfo();
    private transient TcpSendMessage sendMessage;

    public static TcpOneKeyHomeCancelRequest create(long from_user_id, List<Long> to_ids, long stamp) {

        TcpOneKeyHomeCancelRequest tcpOneKeyHomeCancelRequest = new TcpOneKeyHomeCancelRequest();
        OneKeyHomeInfo oneKeyHomeInfo = new OneKeyHomeInfo();
        oneKeyHomeInfo.from_user_id = from_user_id;
        oneKeyHomeInfo.to_ids = to_ids;
        oneKeyHomeInfo.stamp = stamp;
        tcpOneKeyHomeCancelRequest.data = oneKeyHomeInfo;
        // Unlike the request builder, this method takes no session id argument and always uses the
        // manager's current session.
        tcpOneKeyHomeCancelRequest.localSession = R1VideoCallManager.getInstance().getSessionId();
        // This runs after data and localSession are set, so the encoded bytes include both.
        tcpOneKeyHomeCancelRequest.initTcpMessage();
        return tcpOneKeyHomeCancelRequest;
    }

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try {
            finalJson.put("sub_type", 28);
            // The serialized object goes in as a String, so the payload holds escaped JSON inside
            // the "data" key.
            finalJson.put("data", subjson);
        } catch (Exception e) {
        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    public void initTcpMessage() {
        // The message bytes are fixed here. Later changes to data or localSession need another
        // call to reach sendMessage.
        sendMessage = new TcpSendMessage(TcpConstants.COMMON, this.toJsonStr().getBytes(Charset.forName("utf-8")), "requestonekeyhomecancel");
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }


    /**
     * The to_ids list is stored as the same reference the caller passed in. Changes the caller
     * makes to that list before a later serialization therefore show up in it.
     */
    public static class OneKeyHomeInfo extends BaseSeriableBean {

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
}
