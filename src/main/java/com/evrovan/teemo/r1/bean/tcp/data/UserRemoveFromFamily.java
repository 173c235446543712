/*
 * Holds family, sender and user ids plus content text as public string fields.
 */
package com.evrovan.teemo.r1.bean.tcp.data;

public class UserRemoveFromFamily {
    public String family_id;
    public String from_user_id;
    public String content;
    public String user_id;
}
