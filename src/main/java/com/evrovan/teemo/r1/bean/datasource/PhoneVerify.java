/*
 * Phone lookup result: existed is an int flag, and account holds the account string.
 */
package com.evrovan.teemo.r1.bean.datasource;

public class PhoneVerify {
    /**
     * {"existed": 1, "account": "<phone>"}
     */
    public int existed;
    public String account;
}
