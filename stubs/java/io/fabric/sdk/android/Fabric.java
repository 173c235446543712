// Stand-in for the Fabric SDK: starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /**
     * Does nothing, unlike Fabric, which initializes each kit passed in.
     */
    public static void with(Context context, Kit... kits) {
    }
}
