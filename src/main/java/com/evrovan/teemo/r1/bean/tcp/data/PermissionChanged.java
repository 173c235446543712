/*
 * Carries a permission string with its chat type and content text as public fields.
 */
package com.evrovan.teemo.r1.bean.tcp.data;

public class PermissionChanged {
    public String permission;
    public String chat_type;
    public String content;
}
