/*
 * Field-less bus message signalling the profile was fetched.
 */
package com.evrovan.teemo.r1.bus.message;

/**
 * 登陆信息拉取成功
 */
public class ProfileSuccess {
    public ProfileSuccess() {
    }
}
