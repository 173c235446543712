// Stand-in for the Sina Weibo share/sign-in SDK (com.sina.weibo.sdk), which cannot be obtained for this build.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Helpers used when building Weibo share objects.
 */
public final class Utility {

    private Utility() {
    }

    /** A new unique id for a shared object. */
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
