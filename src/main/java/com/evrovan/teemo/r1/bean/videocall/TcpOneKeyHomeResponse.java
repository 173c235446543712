/*
 * Describes the reply to a one-key-home request. data holds a list with one Resp2UserBean per
 * recipient, each with a call status and a camera status, plus a signature, a server stamp and the
 * sender id. Every field is public and there are no methods, so whatever fills it assigns the
 * fields directly.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;

import java.util.List;

/**
 * SA接收到的回应消息
 */
public class TcpOneKeyHomeResponse extends BaseTcpBean {

    public String  type = "home_resp";
    /**
     * The field has no initializer, so it stays null until something fills it.
     */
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
