/*
 * Result of a phone check: an existed flag and an account string.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

public class PhoneVerify {
    public int existed;
    public String account;
}
