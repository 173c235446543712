package com.evrovan.teemo.r1.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Gson helpers. Malformed JSON throws Gson's JsonSyntaxException; null or empty input gives null.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * type is the list type, e.g. new TypeToken&lt;List&lt;Member&gt;&gt;() {}.getType().
     */
    public static <T> List<T> fromJsonArray(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
