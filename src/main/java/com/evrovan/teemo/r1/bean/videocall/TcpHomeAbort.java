/*
 * Extends BaseTcpBean with the fixed type tag home_abort and a nested request carrying sender id,
 * name and head url, a client stamp and a server stamp, a source and a sig.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;

public class TcpHomeAbort extends BaseTcpBean {
    public static class TcpHomeAbortRequest extends BaseSeriableBean {
        public long from_user_id;
        public String from_name;
        public String from_head_url;
        public long stamp;
        public long server_stamp;
        public String source;
        public String sig;
    }
    public String type = "home_abort";
    public TcpHomeAbortRequest data;
}
