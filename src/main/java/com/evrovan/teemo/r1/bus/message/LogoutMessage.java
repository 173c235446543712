/*
 * Field-less bus message signalling a logout.
 */
package com.evrovan.teemo.r1.bus.message;

/**
 * 退出登陆消息
 */

public class LogoutMessage {
    public LogoutMessage(){

    }
}
