/*
 * Holds the reply to an apply: the kind "apply_resp" plus a RespCallRequest with the sender, the
 * server stamp, sig and one Resp2UserBean per target. It can also be sent: toJsonStr uses the same
 * sub_type 28 envelope, and initTcpMessage turns that into a TcpSendMessage tagged
 * "responsevideocallout". There is no create, so sendMessage stays null until initTcpMessage is
 * called after data is filled.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.constants.TcpConstants;
import com.evrovan.teemo.r1.utils.JsonUtils;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class TcpVideoCallOutResponse extends BaseTcpBean {

    public String type = "apply_resp";
    public RespCallRequest data;
    public transient TcpSendMessage sendMessage;

    public static class Resp2UserBean extends BaseSeriableBean {
        public long to_id;
        public int stat;
        public int camera_stat;
    }

    public static class RespCallRequest extends BaseSeriableBean {
        public long from_user_id;
        public long server_stamp;
        public String sig;                // call识别signature
        /**
         * One entry per target, each with its stat and camera_stat codes.
         */
        public List<Resp2UserBean> resp;
    }

    public String toJsonStr() {
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try {
            finalJson.put("sub_type", 28);
            finalJson.put("data", subjson);
        } catch (Exception e) {
        } finally {
        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    /**
     * Captures the bytes at the moment of the call. Later changes to data require another call.
     */
    public void initTcpMessage(){
        sendMessage = new TcpSendMessage(TcpConstants.COMMON,toJsonStr().getBytes(Charset.forName("utf-8")),"responsevideocallout");
    }

    public TcpSendMessage getSendMessage() {
        return sendMessage;
    }

    public void setSendMessage(TcpSendMessage sendMessage) {
        this.sendMessage = sendMessage;
    }
}
