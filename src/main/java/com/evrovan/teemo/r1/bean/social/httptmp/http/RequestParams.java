/*
 * Collects string key-value pairs in insertion order and turns them, on each call to
 * getParamString, into one url-encoded string that can serve as a GET query or a POST form body.
 * put drops incomplete pairs, so the map only ever holds non-null keys and values.
 */
package com.evrovan.teemo.r1.bean.social.httptmp.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String parameters of a request, sent as the query string of a GET or as the url-encoded form
 * of a POST.
 */
public class RequestParams {

    private static final String ENCODING = "UTF-8";

    /**
     * LinkedHashMap keeps the order of first insertion, so the output lists parameters in the
     * order they were first put; putting an existing key replaces its value but keeps its place.
     */
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();

    public RequestParams() {
    }

    /**
     * A null key or value is ignored.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * The parameters url-encoded, e.g. "id=1&name=a+b".
     */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                // The separator goes before every pair except the first, so no parameters give an
                // empty result and one parameter gives no '&'.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder applies form encoding to both key and value, so a value "a b" becomes
                // "a+b" and "&" or "=" inside a value are escaped and cannot split a pair.
                sb.append(URLEncoder.encode(entry.getKey(), ENCODING))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), ENCODING));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
