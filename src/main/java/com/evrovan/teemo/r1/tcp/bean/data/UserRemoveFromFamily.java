/*
 * Carries the content, sender, family and affected user ids as strings.
 */
package com.evrovan.teemo.r1.tcp.bean.data;

public class UserRemoveFromFamily {
    public String content;
    public String from_user_id;
    public String family_id;
    public String user_id;
}
