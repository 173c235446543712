/*
 * Plain holder for an app operation status returned over HTTP: the app id, a status code and the
 * app version.
 */
package com.evrovan.teemo.r1.business.devmanager.appstore.data;

/**
 * http返回的对象
 */
public class R1AppStoreOpStatus {
    public long id;
    public int status;
    public String app_version;
}
