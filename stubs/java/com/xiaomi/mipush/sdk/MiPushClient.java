// Stand-in for the Xiaomi push service (MiPush SDK): no network; registerPush hands out the reg id held in the static field token.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    /** The reg id (device token) that registerPush delivers; a test sets it. While null, registering yields no reg id. */
    public static String token;

    private static String regId;

    /**
     * Ignores appID and appKey; MiPush itself registers asynchronously online.
     */
    public static void registerPush(Context context, String appID, String appKey) {
        regId = token;
    }

    /** The reg id from the last registerPush, or null before any registration. */
    public static String getRegId(Context context) {
        return regId;
    }
}
