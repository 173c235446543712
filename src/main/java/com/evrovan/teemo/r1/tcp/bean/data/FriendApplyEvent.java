/*
 * Pairs an int event type with a user id string.
 */
package com.evrovan.teemo.r1.tcp.bean.data;

public class FriendApplyEvent {
    public int eventType;
    public String userId;
}
