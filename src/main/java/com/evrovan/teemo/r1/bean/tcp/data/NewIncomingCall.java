/*
 * Bundles an incoming call's integer type and id with the call SDK's incoming-notification object.
 */
package com.evrovan.teemo.r1.bean.tcp.data;

import com.tencent.callsdk.ILVIncomingNotification;

public class NewIncomingCall {
    public int callType;
    public int callId;
    public ILVIncomingNotification notification;
}
