/*
 * Field-less bus message signalling the account was kicked offline.
 */
package com.evrovan.teemo.r1.bus.message;

/**
 * 账号被踢下线
 *
 */
public class KickOff {
    public KickOff() {

    }
}
