/*
 * Describes the reply to an invite-cancel request: a list of per-recipient status entries, plus a
 * signature, a server stamp and the sender id. All fields are public and have no behavior.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;

import java.util.List;

/**
 * SA接收到的回应消息
 */
public class TcpVideoCallInviteCancelResp extends BaseTcpBean {

    /**
     * The data field below has no initializer and stays null until it is filled.
     */
    public String  type = "invite_cancle_resp";

    public RespCallRequest  data;

    public static class RespCallRequest extends BaseSeriableBean {

        public List<Resp2UserBean> resp;     // 离线用户不返回
        public String sig;
        public long server_stamp;
        public long from_user_id;
    }

    public static class Resp2UserBean extends BaseSeriableBean {

        public int stat;                    // 0-接通, 1-被占线,2-被免扰, 3-不在线, 4-厂测中
        public long to_id;
        public int camera_stat;         // 0为关闭
    }

}
