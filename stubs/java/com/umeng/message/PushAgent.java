// Stand-in for the Umeng push SDK: no network; register hands back the token in the static field token.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    /** The device token that register delivers; a test sets it. While null, register reports a failure. */
    public static String token;

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /**
     * The body is empty here; in the Umeng SDK this call records the app launch for push
     * statistics.
     */
    public void onAppStart() {
    }

    public void register(IUmengRegisterCallback callback) {
        String current = token;
        if (current != null) {
            callback.onSuccess(current);
        } else {
            callback.onFailure("-1", "no device token");
        }
    }
}
