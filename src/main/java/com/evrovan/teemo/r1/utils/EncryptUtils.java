/*
 * Thin wrappers that pass data to NativeUtils with a fixed mode number, so each kind of payload
 * always uses the same mode. Mode 2 is shared by TCP bytes and HTTP strings, mode 3 by favor data,
 * and mode 1 by HTTP logs and passwords.
 */
package com.evrovan.teemo.r1.utils;

import com.evrovan.upd.x1.utils.NativeUtils;

public class EncryptUtils {

    public static byte[] encryptTCP(byte[] tcpBody) {
        int mode = 2;
        return NativeUtils.encryptByte(tcpBody, mode);
    }

    public static byte[] decryptTCP(byte[] tcpBody) {
        int mode = 2;
        return NativeUtils.decryptByte(tcpBody, mode);
    }

    public static String encryptHttpLog(String paramsStr) {
        int mode = 1;
        return NativeUtils.encrypt(paramsStr, mode);
    }

    public static String encrypHttp(String paramsStr) {
        int mode = 2;
        return NativeUtils.encrypt(paramsStr, mode);
    }

    public static String decryptHttp(String encrypStr) {
        int mode = 2;
        return NativeUtils.decrypt(encrypStr, mode);
    }

    public static String encrypFavor(String paramsStr) {
        int mode = 3;
        return NativeUtils.encrypt(paramsStr, mode);
    }

    public static String decryptFavor(String encrypStr) {
        int mode = 3;
        return NativeUtils.decrypt(encrypStr, mode);
    }

    /**
     * Uses mode 1 like encryptHttpLog and has no matching decrypt here.
     */
    public static String encryptPwd(String password) {
        return NativeUtils.encrypt(password, 1);
    }


}
