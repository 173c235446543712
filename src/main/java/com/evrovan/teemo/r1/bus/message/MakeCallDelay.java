/*
 * Bus message naming a target user id and a delay before placing a call.
 */
package com.evrovan.teemo.r1.bus.message;

public class MakeCallDelay {

    public String targetDeviceUserId;
    public long delayTime;
}
