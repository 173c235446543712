/*
 * Thin wrappers around NativeUtils encryption. Byte arrays are used for TCP, and strings for HTTP,
 * HTTP logs and favor data. Each encrypt and decrypt pair passes the same fixed mode argument to
 * the native call.
 */
package com.evrovan.teemo.r1.utils;

import com.evrovan.upd.x1.utils.NativeUtils;

public class VerifyUtil {

    public static byte[] encryptTCP(byte[] source) {
        return NativeUtils.encryptByte(source,2);
    }

    public static byte[] decryptTCP(byte[] source) {
        return NativeUtils.decryptByte(source,2);
    }

    /**
     * Unlike the other groups, the log variant uses mode 1 and has no matching decrypt method in
     * this class.
     */
    public static String encryptHttpLog(String source){
        return NativeUtils.encrypt(source,1);
    }

    public static String encrypHttp(String source){
        return NativeUtils.encrypt(source,2);
    }

    public static String decryptHttp(String source){
        return NativeUtils.decrypt(source,2);
    }
    public static String encrypFavor(String source){
        return NativeUtils.encrypt(source,3);
    }

    public static String decryptFavor(String source){
        return NativeUtils.decrypt(source,3);
    }

}
