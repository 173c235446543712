/*
 * Progress report for an app operation, published on RxBus. The installed-app screen reads user_id
 * and op_type from it.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore.data;

/**
 * tcp返回的对象
 */
public class TcpAppStoreOpStatus {

    public int op_type;
    public long user_id;
    public long version;
    public long app_id;
    public int app_version;
    public int state;
    public int failure_cause;
    public int download_percent;
}
