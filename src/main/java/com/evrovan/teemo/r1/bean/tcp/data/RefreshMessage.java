/*
 * Wraps one integer refresh type in a public mutable field.
 */
package com.evrovan.teemo.r1.bean.tcp.data;

public class RefreshMessage {
    public int refresh_type;
}
