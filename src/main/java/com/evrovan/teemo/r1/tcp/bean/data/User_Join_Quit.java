/*
 * Pairs an int type with the sender's id and a content string.
 */
package com.evrovan.teemo.r1.tcp.bean.data;

public class User_Join_Quit {
    public int type;
    public String from_user_id;
    public String content;
}
