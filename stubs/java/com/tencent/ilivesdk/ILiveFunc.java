// Stand-in for the Tencent video-call SDK (a device-and-service SDK that can't be had here).
package com.tencent.ilivesdk;

/**
 * Small helpers.
 */
public class ILiveFunc {

    /** Current time in whole seconds. */
    public static long getCurrentSec() {
        return System.currentTimeMillis() / 1000;
    }
}
