/*
 * Hex MD5 hashing and the request-signing digest built on it: getParamsMD5 joins the parameters
 * and the secret into one string and hands it to String2MD5.
 */
package com.evrovan.passportsdk.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Signing helpers for passport requests.
 */
public class CommonUtil {

    /**
     * MD5 of the UTF-8 bytes of the string, as 32 lower-case hex digits.
     */
    public static String String2MD5(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masks to 0-255 and pads to two digits; e.g. byte 0x0a gives 0a rather than a,
                // which keeps the result at exactly 32 characters.
                int v = b & 0xff;
                if (v < 0x10) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(v));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are always present on a standard Java runtime, so both checked
            // exceptions are rethrown as unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The "code" signature of a request: MD5 of every "key=value" in the map's iteration order,
     * with no separators, followed by the client secret.
     */
    public static String getParamsMD5(Map<String, String> params, String secret) {
        StringBuilder sb = new StringBuilder();
        // The signature follows the map's iteration order, so callers need an ordered map; a null
        // value appends the text null, e.g. {a:1, b:null} with secret s hashes a=1b=nulls.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(secret);
        return String2MD5(sb.toString());
    }
}
