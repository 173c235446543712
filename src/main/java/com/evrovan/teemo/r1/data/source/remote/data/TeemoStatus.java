/*
 * Holds the JSON key timos as a list of DeviceBean, plus an integer associator, both mapped by
 * Gson.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeemoStatus implements Serializable {

    @SerializedName("timos")
    public List<DeviceBean> timos;

    @SerializedName("associator")
    public int associator;
}
