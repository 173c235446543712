/*
 * Converts objects to and from JSON text with one shared Gson; parse failures become a logged
 * null.
 */
package com.evrovan.plus.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON through one shared Gson (nulls are left out).
 */
public class JsonUtil {
    /**
     * A Gson instance is thread-safe, so every caller can share this one.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * @return null for null or unparsable JSON
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.logException("JsonUtil", "invalid json: " + json, e);
            return null;
        }
    }
}
