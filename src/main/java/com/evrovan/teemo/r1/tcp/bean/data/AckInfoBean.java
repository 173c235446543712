/*
 * Public-field bean carrying an id, type, url and timestamp.
 */
package com.evrovan.teemo.r1.tcp.bean.data;

public class AckInfoBean {

    public String id;
    public int type;
    public String url;
    public long stamp;


}
