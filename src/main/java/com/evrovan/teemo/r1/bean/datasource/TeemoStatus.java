/*
 * Holds a device list and an associator flag. The SerializedName annotations fix the JSON keys, so
 * Gson keeps reading them even if the fields are renamed.
 */
package com.evrovan.teemo.r1.bean.datasource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeemoStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("timos")
    public List<DeviceBean> timos;

    /**
     * 是否为关联人
     */
    @SerializedName("associator")
    public int associator;
}
