/*
 * Holds a single long time_stamp value, 0 until set.
 */
package com.evrovan.teemo.r1.bean.datasource;

public class TimeSync {

    public long time_stamp;

}
