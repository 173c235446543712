/*
 * Plain holder pairing an app id with a status code and version.
 */
package com.evrovan.teemo.r1.business.devicemanager.appstore.data;

public class R1AppStoreOpStatus {
    public long id;
    public int status;
    public String app_version;
}
