/*
 * Generic envelope that carries a payload of any type together with an int type code, a long ts
 * value and an app version string.
 */
package com.evrovan.plus.model;

@SuppressWarnings({"WeakerAccess", "unused"})
public class DataPacket<Data> {

    int type;
    long ts;
    String appVer;
    Data data;

    public DataPacket(int type, long ts, String appVer, Data data) {
        this.type = type;
        this.ts = ts;
        this.appVer = appVer;
        this.data = data;
    }

}
