/*
 * Looks up the app's versionCode from its own package info; a failed lookup is logged and gives 0.
 */
package com.evrovan.plus.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's own version.
 */
public class VersionUtil {

    /**
     * The versionCode of the app, or 0 when it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException("VersionUtil", "package not found", e);
            return 0;
        }
    }
}
