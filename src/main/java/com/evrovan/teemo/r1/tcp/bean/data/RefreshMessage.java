/*
 * Holds a single int refresh type.
 */
package com.evrovan.teemo.r1.tcp.bean.data;

public class RefreshMessage {
    public int refresh_type;
}
