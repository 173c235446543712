/*
 * Holds a single unread count as a public int.
 */
package com.evrovan.teemo.r1.tcp.bean.data;

public class ChatNum {
    public int unreadNum;
}
