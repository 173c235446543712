/*
 * Pairs a user id string with an integer event type in public fields.
 */
package com.evrovan.teemo.r1.bean.tcp.data;

public class FriendApplyEvent {
    public String userId;
    public int eventType;
}
