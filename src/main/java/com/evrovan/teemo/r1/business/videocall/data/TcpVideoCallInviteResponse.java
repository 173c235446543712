/*
 * Holds the reply to a call invite: sender, server stamp, sig and per-recipient resp entries of
 * to_id, stat and camera_stat, shaped like TcpVideoCallInviteCancelResp.
 */
package com.evrovan.teemo.r1.business.videocall.data;

import com.evrovan.teemo.r1.business.videocall.data.base.BaseTcpBean;

import java.util.List;

public class TcpVideoCallInviteResponse extends BaseTcpBean {
    public String type = "invite_resp";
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
