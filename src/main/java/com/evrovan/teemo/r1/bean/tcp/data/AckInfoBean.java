/*
 * Holds an acknowledgement's stamp, url, type and id as public mutable fields.
 */
package com.evrovan.teemo.r1.bean.tcp.data;

public class AckInfoBean {
    public long stamp;
    public String url;
    public int type;
    public String id;
}
