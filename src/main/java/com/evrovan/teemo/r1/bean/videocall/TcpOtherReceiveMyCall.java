/*
 * Carries a call notice about a third party's call: who is calling, the caller's name, source,
 * stamps, signature and head image URL. data holds those fields, and toString prints four of them
 * for logging.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;

/**
 * 对方B收到第三方A的呼叫对方请求后， 回调开始呼叫通知给服务器
 */
public class TcpOtherReceiveMyCall extends BaseTcpBean {

    public String type;

    @Override
    public String toString() {
        // This reads through data, so it throws if data was never set. sig, server_stamp and
        // from_head_url are left out of the string.
        return "from_user_id:" + data.from_user_id + ",from_name:" + data.from_name + ",source:" + data.source + ",stamp:" + data.stamp;
    }

    public static class CallInInfo extends BaseSeriableBean {

        public long from_user_id;   // SA IMEI
        public String from_name;     // SA 名称,为IMEI
        public String source;       // webrtc
        public long stamp;
        public String sig;
        public long server_stamp;
        public String from_head_url;
    }

    public CallInInfo data;
}
