package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px conversion, rounded to the nearest pixel.
 */
public class DensityUtils {

    /**
     * Uses the system display density, so it works without a Context.
     */
    public static int dip2px(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
