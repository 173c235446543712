/*
 * Describes the request that a called user C sends to itself when A invites it to a video call.
 * data carries the caller's id, name, source, stamps, signature and head image URL, and the room
 * to join.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.evrovan.teemo.r1.bean.videocall.base.BaseSeriableBean;
import com.evrovan.teemo.r1.bean.videocall.base.BaseTcpBean;

/**
 * A呼叫邀请C，C给自己发送一个请求.
 */
public class TcpVideoCallInviteMeRequest extends BaseTcpBean {

    public String type;

    /**
     * 向自己通知有视频呼叫来声阶段
     */
    public InviteInfo data;

    public static class InviteInfo extends BaseSeriableBean {

        public long from_user_id;   // SA IMEI
        public String from_name;     // SA 名称,为IMEI
        public String source;       // webrtc
        public long stamp;
        public String sig;
        public long server_stamp;
        public String from_head_url;
        /**
         * This field names the room the invite refers to, which the other incoming-call payloads
         * here do not carry.
         */
        public String room_id;
    }
}
