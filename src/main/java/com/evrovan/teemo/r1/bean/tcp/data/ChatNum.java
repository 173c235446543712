/*
 * Wraps a single unread count in a public mutable field.
 */
package com.evrovan.teemo.r1.bean.tcp.data;

public class ChatNum {
    public int unreadNum;
}
