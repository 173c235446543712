/*
 * Fields of the "home_resp" reply: for each recipient, its id plus a status and a camera status,
 * and for the reply as a whole, the sender id, the server stamp and a sig string.
 */
package com.evrovan.teemo.r1.business.videocall.data;

import com.evrovan.teemo.r1.business.videocall.data.base.BaseTcpBean;

import java.util.List;

public class TcpOneKeyHomeResponse extends BaseTcpBean {
    public String type = "home_resp";
    public RespCallRequest data;

    /**
     * This also extends BaseTcpBean, so the inner data object carries the inherited base fields as
     * well.
     */
    public static class RespCallRequest extends BaseTcpBean {
        public List<Resp2UserBean> resp;
        public long from_user_id;
        public long server_stamp;
        public String sig;
    }

    public static class Resp2UserBean {
        public long to_id;
        public int stat;
        public int camera_stat;
    }


}
