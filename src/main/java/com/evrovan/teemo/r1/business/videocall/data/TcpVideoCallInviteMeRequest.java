/*
 * Carries a room invitation as public fields. InviteInfo repeats the caller record of
 * TcpVideoCallInRequest and adds room_id.
 */
package com.evrovan.teemo.r1.business.videocall.data;

import com.evrovan.teemo.r1.business.videocall.data.base.BaseTcpBean;

/**
 * 我被邀请入群
 */
public class TcpVideoCallInviteMeRequest extends BaseTcpBean {
    public String type;
    public InviteInfo data;


    public static class InviteInfo{
        public long from_user_id;
        public String from_name;
        public String from_head_url;
        public String source;
        public long stamp;
        public long server_stamp;
        public String sig;
        public String room_id;
    }
}
