/*
 * Holds the reply to an invite: the kind "invite_resp" plus the sender, the server stamp, the call
 * signature sig and one Resp2UserBean per target with stat and camera_stat. It has no methods, and
 * its fields are public.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;

import java.util.List;

public class TcpVideoCallInviteResponse extends BaseTcpBean {

    public String type = "invite_resp";
    public RespCallRequest data;

    public static class Resp2UserBean extends BaseSeriableBean {
        public long to_id;
        public int stat;
        public int camera_stat;
    }

    public static class RespCallRequest extends BaseSeriableBean {
        public long from_user_id;
        public long server_stamp;
        public String sig;                // call识别signature
        public List<Resp2UserBean> resp;
    }

}
