/*
 * Holds the reply to an invite cancel as public fields: sender, server stamp, sig, and a resp list
 * with one to_id, stat and camera_stat entry per recipient.
 */
package com.evrovan.teemo.r1.business.videocall.data;

import com.evrovan.teemo.r1.business.videocall.data.base.BaseTcpBean;

import java.util.List;

public class TcpVideoCallInviteCancelResp extends BaseTcpBean {
    public String type = "invite_cancle_resp";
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
}
