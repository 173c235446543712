/*
 * Builds the message that cancels an outgoing call request. create fills a MakeCallRequest with
 * sender, recipient ids and stamp, and sets the inherited localSession from the call manager.
 * toJsonStr nests JsonUtils.toJson(this) as a string under a sub_type 28 envelope. toTcpMessage
 * wraps that envelope as UTF-8 bytes in a type 123 TcpSendMessage and logs it. Unlike the invite
 * beans, type and data are private and there is no room id.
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
public class TcpVideoCallOutCancelRequest extends BaseTcpBean {

    private String type = "apply_cancle";
    /**
     * The constructor leaves this null and only create assigns it, so instances should come from
     * create.
     */
    private MakeCallRequest data;

    public static class MakeCallRequest{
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

        public long getStamp() {
            return stamp;
        }

        public void setStamp(long stamp) {
            this.stamp = stamp;
        }
    }

    public static TcpVideoCallOutCancelRequest create(long from_user_id, List<Long> to_ids,long stamp){
        TcpVideoCallOutCancelRequest tcpVideoCallOutRequest = new TcpVideoCallOutCancelRequest();

        TcpVideoCallOutCancelRequest.MakeCallRequest makeCallRequest = new TcpVideoCallOutCancelRequest.MakeCallRequest();
        makeCallRequest.setFrom_user_id(from_user_id);
        makeCallRequest.setTo_ids(to_ids);
        makeCallRequest.setStamp(stamp);

        tcpVideoCallOutRequest.data = makeCallRequest;
        // The session id is captured when the request is created, not when it is sent.
        tcpVideoCallOutRequest.localSession = R1VideoCallManager.getInstance().getSessionId();
        return tcpVideoCallOutRequest;
    }


    public String toJsonStr(){
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try{
            finalJson.put("sub_type",28);
            // The payload is stored as a String value, so data appears as escaped JSON text inside
            // the envelope.
            finalJson.put("data",subjson);
        }catch (Exception e){

        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    public TcpSendMessage toTcpMessage(){
        TcpSendMessage sendMessage = new TcpSendMessage();
        sendMessage.type = 123;
        sendMessage.bytes = toJsonStr().getBytes(Charset.forName("utf-8"));
        sendMessage.tag = "requestvideocalloutcancel";
        // The payload is serialized a second time for this log line.
        LogUtils.d("111","send video call cancel request:"+toJsonStr());
        return sendMessage;
    }
}
