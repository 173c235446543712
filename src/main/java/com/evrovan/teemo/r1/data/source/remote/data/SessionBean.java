/*
 * Describes one chat session for a list: its name, photos in several sizes, last message content,
 * sender, type, state and time stamps, and its members. It is Serializable, so a session can be
 * passed whole between screens or stored. chattype holds one of the four constants below.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import java.io.Serializable;
import java.util.List;

public class SessionBean implements Serializable {
    public String name;
    public String chat_data_id;
    public String photo;
    public String content;
    public String chat_id;
    public int chat_data_type;
    public String role_name;
    public long from_user_id;
    public long stamp;
    public int chat_data_sendState;
    public int chattype;
    public String photo_100;
    public int authorized;
    public List<Member> member;
    public String memberJson;
    /**
     * The chat type values are 1, 2, 4 and 5; no constant here has the value 3.
     */
    public static final int FAMILY_CHAT = 1;
    public static final int SINGLE_CHAT = 2;
    public static final int GROUP_CHAT = 4;
    public static final int ASSISTANT_CHAT = 5;
    /**
     * The local and server stamps are kept apart, so either time can be used for ordering.
     */
    public long chat_local_stamp;
    public long chat_server_stamp;
    public int user_auth;
    public int session_active;
    public String photo_200;
    public long userId;
    public int unreadnum;
    public int role_type;
}
