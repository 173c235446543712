/*
 * Wraps the reply to a call request for sending back. Public fields hold sender, server stamp, sig
 * and per-recipient resp entries. toJsonStr and toTcpMessage build the same sub_type 28 envelope
 * and type 123 UTF-8 TcpSendMessage as the request beans, but with a response tag and no logging.
 */
package com.evrovan.teemo.r1.business.videocall.data;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.business.videocall.data.base.BaseTcpBean;
import com.evrovan.teemo.r1.utils.JsonUtils;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class TcpVideoCallOutResponse extends BaseTcpBean {
    public String type = "apply_resp";
    public RespCallRequest data;

    public static class RespCallRequest{
        public long from_user_id;
        public long server_stamp;
        public String sig;
        public List<Resp2UserBean> resp;
    }

    public static class Resp2UserBean{
        public long to_id;
        public int stat;
        public int camera_stat;
    }


    public String toJsonStr(){
        JSONObject finalJson = new JSONObject();
        // Serializes the field values at call time, so data should be assigned first. The result
        // goes in as a String, giving escaped JSON text under data.
        String subjson = JsonUtils.toJson(this);
        try{
            finalJson.put("sub_type",28);
            finalJson.put("data",subjson);
        }catch (Exception e){

        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    public TcpSendMessage toTcpMessage(){
        TcpSendMessage sendMessage = new TcpSendMessage();
        sendMessage.type = 123;
        sendMessage.bytes = toJsonStr().getBytes(Charset.forName("utf-8"));
        sendMessage.tag = "responsevideocallout";
        return sendMessage;
    }
}
