/*
 * Holds an incoming video call request: a type string and a CallInInfo with the caller's id, name,
 * source, stamps, signature and head image URL. toString turns four of these fields into one line
 * for logs.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;

public class TcpVideoCallInRequest extends BaseTcpBean {

    public  String  type;
    public CallInInfo  data;

    @Override
    public String toString(){
        // data must be set first, or this throws. The fields sig, server_stamp and from_head_url
        // are not printed.
        return "from_user_id:" + data.from_user_id + ",from_name:" + data.from_name + ",source:" + data.source + ",stamp:" + data.stamp;
    }




    public static class CallInInfo extends BaseSeriableBean {

        public long from_user_id;   // SA IMEI
        public String from_name;     // SA 名称, 为SA IMEI
        public String source;       // webrtc
        public long stamp;
        public String sig;
        public long server_stamp;
        public String from_head_url;
    }
}
