/*
 * Reads application <meta-data> values and permission grants through PackageManager; nothing is
 * cached, so each call asks the package manager again.
 */
package com.evrovan.plus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the app's AndroidManifest.xml settings.
 */
public class ManifestUtil {
    private static final String TAG = ManifestUtil.class.getCanonicalName();

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data, which is why both getters
            // check for null.
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(TAG, "package not found", e);
            return null;
        }
    }

    /**
     * The integer &lt;meta-data&gt; value of the application, or 0 when it is absent or not an
     * integer.
     */
    public static int getIntMetaData(Context context, String name) {
        Bundle metaData = metaData(context);
        Object value = metaData == null ? null : metaData.get(name);
        // Only a value stored as Integer is returned; a string, float or boolean value yields 0,
        // the same as an absent one.
        return value instanceof Integer ? (Integer) value : 0;
    }

    /**
     * The &lt;meta-data&gt; value of the application as text, or null when it is absent.
     */
    public static String getStringMetaData(Context context, String name) {
        Bundle metaData = metaData(context);
        Object value = metaData == null ? null : metaData.get(name);
        // Any stored type is turned into text, so an integer 42 gives "42" and a boolean true
        // gives "true".
        return value == null ? null : String.valueOf(value);
    }

    public static boolean hasPermission(Context context, String permission) {
        // Asks about this app's own package, so the answer is its grant state at the moment of the
        // call.
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
}
