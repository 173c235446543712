/*
 * Pairs an integer type with content text and a sender id, all public.
 */
package com.evrovan.teemo.r1.bean.tcp.data;

public class User_Join_Quit {

    public int type;
    public String content;
    public String from_user_id;
}
