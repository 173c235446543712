/*
 * Holds an incoming call request with the same fields as TcpOtherReceiveMyCall: a type string and
 * a nested caller record with ids, stamps and sig.
 */
package com.evrovan.teemo.r1.business.videocall.data;

import com.evrovan.teemo.r1.business.videocall.data.base.BaseTcpBean;

public class TcpVideoCallInRequest extends BaseTcpBean
{
    public String type;
    public CallInInfo data;


    public static class CallInInfo{
        public long from_user_id;
        public String from_name;
        public String from_head_url;
        public String source;
        public long stamp;
        public long server_stamp;
        public String sig;
    }

    @Override
    public String toString() {
        // Summarizes only from_user_id, from_name, source and stamp. data must be assigned first,
        // or this throws.
        String result = "";
        result += "from_user_id:"+data.from_user_id;
        result += ",from_name:"+data.from_name;
        result += ",source:"+data.source;
        result += ",stamp:"+data.stamp;

        return result;
    }
}
