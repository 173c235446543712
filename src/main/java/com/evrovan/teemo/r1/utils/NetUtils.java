/*
 * Answers connectivity questions from ConnectivityManager, obtained through the application
 * instance or a given Context. The methods use different integer codes: getNetworkType gives 0 or
 * NETTYPE_WIFI, and checkNetworkType gives 0, 0x01 for mobile or 0x02 for Wi-Fi. getAPNType gives
 * 0, 1 for Wi-Fi, or 2, 3 or 4 for mobile subtypes, so each result must be read with the codes of
 * the method that produced it.
 */
package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.evrovan.teemo.r1.base.MyApplication;

@SuppressWarnings("MissingPermission")
public class NetUtils {
    private static final int NETTYPE_WIFI = 0x01;
    private static final int NETTYPE_CMWAP = 0x02;
    private static final int NETTYPE_CMNET = 0x03;

    public static int getNetworkType() {
        int netType = 0x0;
        // Any connected active network, mobile included, maps to NETTYPE_WIFI, so this only tells
        // connected from not connected.
        if (isNetworkAvailable()){
            netType = NETTYPE_WIFI;
        }

        return netType;
    }

    public static boolean hasNet(){
        return (getNetworkType()==0x0?false:true);
    }


    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // A null active network, e.g. in airplane mode, counts as unavailable.
        return activeNetInfo != null && activeNetInfo.isConnected();
    }



    /**
     * 检测网络的类型
     *
     * @return
     */
    public static int checkNetworkType() {

        int netStatus = 0;

        ConnectivityManager manager = (ConnectivityManager)MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Mobile info is null on devices that do not support that network type, hence the check.
        if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {

            NetworkInfo.State mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();

            if (mobile != null
                    && (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)){
                netStatus = 0x01;

            }
        }

        // Checked after mobile so that Wi-Fi overrides it: with both connected the result is 0x02.
        NetworkInfo.State wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // 如果有wifi处于连接状态，则使用wifi联网
        if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
            netStatus = 0x02;

        }
        return netStatus;


    }






    /**
     * 检测当前网络是否是wifi   isWifi
     * @return
     */
    public static boolean isWifi(){
        boolean flag = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        // Looks only at the active network, so a Wi-Fi link that is not the active one gives
        // false.
        if(activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
            flag = true;
        }

        return flag;
    }

    /**
     * 获取当前的apn
     *
     * @param context
     * @return
     */
    public static int getAPNType(Context context) {

        int netType = 0x0;//没有网络

        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return netType;
        }
        // 判断当前网络是手机网络还是Wi-Fi网络
        int nType = info.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 0x1;
        } else if (nType == ConnectivityManager.TYPE_MOBILE) {
            int nSubType = info.getSubtype();

            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // LTE counts as 4 only when not roaming; roaming LTE falls through to the final else
            // and gives NETTYPE_CMWAP.
            if (nSubType == TelephonyManager.NETWORK_TYPE_LTE
                    && !mTelephony.isNetworkRoaming()) {
                netType = 0x4;
            } else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
                    && !mTelephony.isNetworkRoaming()) {
                // && binds tighter than ||, so the roaming test applies only to EVDO_0, and UMTS
                // or HSDPA give NETTYPE_CMNET even when roaming.
                netType = NETTYPE_CMNET;
            } else {
                // Both branches give NETTYPE_CMWAP, so every other mobile subtype, roaming or not,
                // ends as 2.
                if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                        || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                        || nSubType == TelephonyManager.NETWORK_TYPE_CDMA
                        && !mTelephony.isNetworkRoaming()) {
                    netType = NETTYPE_CMWAP;
                } else {
                    netType = NETTYPE_CMWAP;
                }
            }
        }
        // Active networks of other types, e.g. Ethernet, leave the value at 0.
        return netType;
    }
}
