/*
 * A single process-wide holder for the pending binding's type and udid; values stay until a setter
 * overwrites them, since nothing here clears them.
 */
package com.evrovan.teemo.r1.bean.datasource;

/**
 * Holds the state of a device binding in progress between the scan and the device-user screen:
 * type is "continue" when the server asked to confirm the binding, and udid is the device's udid.
 */
public class BindDeviceConfirm {

    private static BindDeviceConfirm instance;

    private String type;
    private String udid;

    private BindDeviceConfirm() {
    }

    /**
     * Created lazily and synchronized so concurrent first calls share one instance; the setters
     * themselves are not synchronized.
     */
    public static synchronized BindDeviceConfirm getInstance() {
        if (instance == null) {
            instance = new BindDeviceConfirm();
        }
        return instance;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
