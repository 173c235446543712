/*
 * Field-less bus message signalling a red point change.
 */
package com.evrovan.teemo.r1.bus.message;

/**
 * 主页头像红点消息变化
 *
 */
public class RedPointChange {
    public RedPointChange() {

    }
}
