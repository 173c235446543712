/*
 * Field-less bus message that signals a chat refresh by its type.
 */
package com.evrovan.teemo.r1.bus.message;

/**
 * 刷新chat通知
 *
 */
public class ChatRefreshMsg {
    public ChatRefreshMsg() {
    }
}
