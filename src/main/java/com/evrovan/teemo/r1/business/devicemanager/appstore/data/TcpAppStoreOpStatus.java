package com.evrovan.teemo.r1.business.devicemanager.appstore.data;

/**
 * Operation progress pushed through RxBus; user_id is compared as a string against the bound
 * device's user id.
 */
public class TcpAppStoreOpStatus {
    public long user_id;
    public long app_id;
    public long version;
    public int app_version;
    public int op_type; // 1、安装应用 2、更新应用 3、卸载应用
    public int state; // 1、正在下载 2、正在安装 3、安装成功 4、安装失败 5、下载失败 6、卸载成功 7、卸载失败 8、正在卸载
    public int download_percent;
    public int failure_cause;
}
