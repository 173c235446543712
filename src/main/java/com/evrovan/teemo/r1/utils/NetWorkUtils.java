package com.evrovan.teemo.r1.utils;

import android.content.Context;

public class NetWorkUtils {

    /**
     * 0 no network, 1 Wi-Fi (ConnectivityManager.TYPE_WIFI), other values a mobile network
     * (2 slow, 3 3G, 4 LTE).
     */
    public static int getAPNType(Context context) {
        return NetUtils.getAPNType(context);
    }

    /**
     * A network is connected.
     */
    public static boolean hasNetWork() {
        return NetUtils.isNetworkAvailable();
    }
}
