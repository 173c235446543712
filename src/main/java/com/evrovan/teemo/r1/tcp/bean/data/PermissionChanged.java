/*
 * Holds a chat type, content and permission string.
 */
package com.evrovan.teemo.r1.tcp.bean.data;

/**
 * 家庭 通知操作者权限发生改变
 */

public class PermissionChanged {

    public String chat_type;
    public String content;
    public String permission;//权限
}
