/*
 * Builds the outgoing call request sent to one or more users. create fills a MakeCallRequest with
 * sender, recipient ids and stamp, and sets the inherited localSession from the call manager.
 * toJsonStr nests JsonUtils.toJson(this) as a string under a sub_type 28 envelope. toTcpMessage
 * wraps that envelope as UTF-8 bytes in a type 123 TcpSendMessage, sends a trace ping for the
 * first recipient and logs the payload. It mirrors TcpVideoCallOutCancelRequest except for type,
 * tag and tracing.
 */
package com.evrovan.teemo.r1.business.videocall.data;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bus.message.tcp.TcpSendMessage;
import com.evrovan.teemo.r1.business.videocall.data.base.BaseTcpBean;
import com.evrovan.teemo.r1.data.bean.TraceBean;
import com.evrovan.teemo.r1.manager.R1VideoCallManager;
import com.evrovan.teemo.r1.manager.TraceManager;
import com.evrovan.teemo.r1.utils.JsonUtils;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class TcpVideoCallOutRequest extends BaseTcpBean {

    private String type = "apply";
    /**
     * This is private and null until create assigns it. toTcpMessage reads data.to_ids, so it
     * needs an instance made by create.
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

    public static TcpVideoCallOutRequest create(long from_user_id, List<Long> to_ids,long stamp){
        TcpVideoCallOutRequest tcpVideoCallOutRequest = new TcpVideoCallOutRequest();

        MakeCallRequest makeCallRequest = new MakeCallRequest();
        makeCallRequest.setFrom_user_id(from_user_id);
        makeCallRequest.setTo_ids(to_ids);
        makeCallRequest.setStamp(stamp);

        tcpVideoCallOutRequest.data = makeCallRequest;
        tcpVideoCallOutRequest.localSession = R1VideoCallManager.getInstance().getSessionId();
        return tcpVideoCallOutRequest;
    }


    public String toJsonStr(){
        JSONObject finalJson = new JSONObject();
        String subjson = JsonUtils.toJson(this);
        try{
            finalJson.put("sub_type",28);
            // A String value here makes data escaped JSON text, not a nested object.
            finalJson.put("data",subjson);
        }catch (Exception e){

        }
        return NBSJSONObjectInstrumentation.toString(finalJson);
    }

    public TcpSendMessage toTcpMessage(){
        TcpSendMessage sendMessage = new TcpSendMessage();
        sendMessage.type = 123;
        sendMessage.bytes = toJsonStr().getBytes(Charset.forName("utf-8"));
        sendMessage.tag = "requestvideocallout";

        // Requires a non-empty to_ids, since get(0) throws before the message is returned. For
        // to_ids [7, 3], the trace bean is created from "apply" and "7".
        TraceBean traceBean = TraceBean.createSendCallTcpBean(type, data.to_ids.get(0) + "");
        TraceManager.getInstance().sendPing(traceBean);

        LogUtils.d("111","send video call request:"+toJsonStr());
        return sendMessage;
    }
}
