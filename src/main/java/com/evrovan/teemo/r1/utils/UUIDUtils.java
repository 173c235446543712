package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrovan.teemo.r1.base.MyApplication;

import java.util.UUID;

/**
 * The id this install reports as its device (udid): a random UUID made on first use and kept in
 * the app's preferences, so it stays the same until the app data is cleared.
 */
public class UUIDUtils {

    private static final String PREFS_NAME = "device_uuid";
    private static final String KEY_UUID = "uuid";

    public static synchronized String getDeviceId() {
        SharedPreferences sp = MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_UUID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, id).commit();
        }
        return id;
    }
}
