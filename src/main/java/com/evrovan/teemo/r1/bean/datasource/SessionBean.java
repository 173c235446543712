/*
 * Holds one chat session as public fields. The four int constants are chat type codes, and
 * TmAssistantBean.toChatMsg uses ASSISTANT_CHAT for assistant messages.
 */
package com.evrovan.teemo.r1.bean.datasource;

import java.io.Serializable;
import java.util.List;

public class SessionBean implements Serializable {

    public long userId;
    public long stamp;
    public int session_active;
    public String chat_id;
    public String photo;
    public String photo_100;
    public String photo_200;
    public String name;
    public long from_user_id;
    public String content; // 这里是消息摘要
    public List<Member> member;
    public String memberJson;
    public long chat_send_stamp;
    public int unreadnum;
    public int role_type;
    public long chat_server_stamp;
    public long chat_local_stamp;
    public String chat_data_id;
    public int chat_data_type;
    public int chat_data_sendState;
    /**
     * These are static finals, so they are not stored per instance, and Java serialization of a
     * SessionBean leaves them out.
     */
    public static final int FAMILY_CHAT = 1;
    public static final int SINGLE_CHAT = 2;
    public static final int GROUP_CHAT = 4;
    public static final int ASSISTANT_CHAT = 5;
    public int chattype;
    public String role_name;
    public int user_auth;
    public int authorized;

}
