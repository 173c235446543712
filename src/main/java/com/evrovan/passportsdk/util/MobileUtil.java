/*
 * Produces an id for this installation that stays the same across runs by keeping it in private
 * preferences.
 */
package com.evrovan.passportsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device facts sent to the passport server.
 */
public class MobileUtil {
    private static final String PREFS_NAME = "passport_device";
    private static final String KEY_INSTANCE_ID = "instance_id";

    /**
     * The id of this app installation: made once (MD5 of a random UUID) and kept in preferences,
     * so it stays the same until the app data is cleared.
     */
    public static synchronized String getInstanceId(Context context) {
        // Synchronized on the class so two first calls cannot each generate and store a different
        // id; commit writes synchronously, so the id is on disk before it is returned.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String instanceId = prefs.getString(KEY_INSTANCE_ID, null);
        if (instanceId == null) {
            instanceId = CommonUtil.String2MD5(UUID.randomUUID().toString());
            prefs.edit().putString(KEY_INSTANCE_ID, instanceId).commit();
        }
        return instanceId;
    }
}
