package com.evrovan.upd.x1.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class NativeUtils {

    static {
        try {
            // A failed load is only logged; every method below then throws UnsatisfiedLinkError on
            // first use.
            System.loadLibrary("teemoutil");
        } catch (UnsatisfiedLinkError ule) {
            ule.printStackTrace();
        }

    }
	/**
	 * encrypt the input bytes.
	 * 
	 * @param source
	 *            source that wait to encrypt
	 * @param env
	 *            type passed to the native library
	 */
	public static byte[] encryptByte(final byte[] source, int env) {
		return a(source, env);
	}

	/**
	 * decrypt the input bytes.
	 * 
	 * @param source
	 *            source that waiting to decrypt
	 * @param env
	 *            type passed to the native library
	 */
	public static byte[] decryptByte(final byte[] source, int env) {
		return b(source, env);
	}

	/**
	 * encrypt the input string and return it Base64 encoded.
	 * 
	 * @param source
	 *            source that wait to encrypt
	 * @param env
	 *            type passed to the native library
	 */
	public static String encrypt(final String source, int env) {
		// This uses the platform default charset, while sign and signUrl use UTF-8, so non-ASCII
		// input may give different bytes.
		byte[] encryptByte = encryptByte(source.getBytes(), env);

		// DEFAULT inserts line breaks in long output; decrypt accepts them.
		return Base64.encodeToString(encryptByte, Base64.DEFAULT);
	}

	/**
	 * decrypt the Base64 encoded input string.
	 * 
	 * @param source
	 *            source that waiting to decrypt
	 * @param env
	 *            type passed to the native library
	 */
	public static String decrypt(final String source, int env) {
		byte[] base64Byte = Base64.decode(source, Base64.DEFAULT);
		byte[] decryptByte = decryptByte(base64Byte, env);

		// The result is decoded with the platform default charset to match how encrypt encoded the
		// input.
		return new String(decryptByte);
	}

	/**
	 * sign the url with type 1.
	 * 
	 * @param url
	 *            url
	 * @param params
	 *            params that wait to sign
	 */
	public static String signUrl(final String url, final Map<String, String> params) {
		// Equivalent to signUrl with env 1.
		return signUrl(url, params, 1);
	}

	/**
	 * Append sign to url
	 * 
	 * @param url
	 *            url
	 * @param params
	 *            params
	 * @param env
	 *            type passed to the native library
	 */
	public static String signUrl(final String url, final Map<String, String> params, int env) {
		// Values are passed as UTF-8 bytes so the native signer sees the same bytes on every
		// device; a null value throws.
		Map<String, byte[]> byteMap = new HashMap<String, byte[]>();
		for (String key : params.keySet()) {
			String value = params.get(key);
			byte[] bytes = value.getBytes(Charset.forName("utf-8"));
			byteMap.put(key, bytes);
		}
		return e(url, byteMap, env);
	}

	/**
	 * sign the source string with type 1
	 * 
	 * @param str
	 *            string that waiting to sign
	 */
	public static String sign(final String str) {
		// Equivalent to sign with env 1.
		return sign(str, 1);
	}

	/**
	 * sign the source string
	 * 
	 * @param str
	 *            string that waiting to sign
	 * @param env
	 *            type passed to the native library
	 */
	public static String sign(final String str, int env) {
		byte[] bytes = str.getBytes(Charset.forName("utf-8"));
		return h(bytes, env);
	}

	/**
	 * get TLS
	 */
	public static String getTls() {
		return g();
	}

	// Native method names are bound by the JNI library.
	public static native  byte[]     a(final byte[] sources, final int isRelease);

    public static native  byte[]     b(final byte[] sources, final int isRelease);

    public static native  String     c(final String sources, final int isRelease);

    public static native  String     d(final String sources, final int isRelease);

    public static native  String     e(final String sources, Map<String, byte[]> parameters, final int isRelease);

    public static native  String     f(final String sources, final int isRelease);

    public static native  String	  g();

    public static native  String     h(final byte[] bytes, final int isRelease);

}
