/*
 * Holds the single int code returned by a ping check.
 */
package com.evrovan.teemo.r1.bean.datasource;

public class PingResultBean {
    public int code;//0:代表ping值不通，1:代表ping值通
}
