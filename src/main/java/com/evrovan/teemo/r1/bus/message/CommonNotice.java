/*
 * Bus message carrying one text payload in msg.
 */
package com.evrovan.teemo.r1.bus.message;

public class CommonNotice {

    /**
     * 消息内容
     */
    public String msg;
}
