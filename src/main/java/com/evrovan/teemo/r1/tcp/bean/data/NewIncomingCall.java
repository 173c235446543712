/*
 * Groups a call id and call type with the call SDK's incoming notification object.
 */
package com.evrovan.teemo.r1.tcp.bean.data;

import com.tencent.callsdk.ILVIncomingNotification;

public class NewIncomingCall {
    public int callId;
    public ILVIncomingNotification notification;
    public int callType;
}
