/*
 * Static helpers that read device and network state through Android system services, plus small
 * string and WebView helpers. The Wi-Fi methods each fetch WifiManager from the application
 * context and work on the current connection or the latest scan list, matching entries by exact
 * BSSID. RomVersionEnum pairs system property keys with a lookup that either reads build.prop in
 * declaration order or, on one manufacturer, queries the platform's hidden SystemProperties class
 * by reflection. Every method is static, and none keeps state between calls.
 */
package com.evrovan.teemo.r1.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.base.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

public class PhoneUtils {
    private static final String TAG = PhoneUtils.class.getSimpleName();
    /**
     * Result of getWifiSecType; WPA2 and WPA3 strings also contain "WPA", so they map to wpa.
     */
    public enum WifiSecType{
        wpa, wep, none
    }

    /**获取当前Wifi*/
    public static WifiInfo getConnectWifi() {
        // Uses the application context, so no Activity is needed and nothing is tied to a screen's
        // lifetime.
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }
    /**获取ScanResult通过BSSID*/
    public static ScanResult getWifiScanResult(String BSSID) {
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> wifiList = wifiManager.getScanResults();
        // First entry with a non-blank, case-sensitively equal BSSID wins; null is returned when
        // the scan list has no match.
        for(ScanResult scanResult : wifiList){
            if(StringUtils.isNotBlank(scanResult.BSSID) && scanResult.BSSID.equals(BSSID)){
                return scanResult;
            }
        }
        return null;
    }
    /**获取Wifi加密类型*/
    public static WifiSecType getWifiSecType(ScanResult scanResult, String BSSID) {
        // Scans the current result list again instead of reading the passed ScanResult, so the
        // answer reflects the latest scan.
        WifiManager wifiManager = (WifiManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> wifiList = wifiManager.getScanResults();
        for(ScanResult scResult : wifiList){
            if(StringUtils.isNotBlank(scResult.BSSID) && scResult.BSSID.equals(BSSID)){
                String cap = scResult.capabilities;
                if(StringUtils.isNotBlank(cap)){
                    // WPA is tested before WEP, so "[WPA2-PSK-CCMP][ESS]" gives wpa; a matching
                    // entry whose capabilities have neither, such as "[ESS]", lets the loop go on
                    // and usually ends in none.
                    if(cap.contains("WPA") || cap.contains("wpa")){
                        return WifiSecType.wpa;
                    }else if(cap.contains("WEP") || cap.contains("wep")){
                        return WifiSecType.wep;
                    }
                }
            }
        }
        return WifiSecType.none;
    }
    /**电话号码是否正确*/
    public static boolean numberError = false;
    public static int MaxPhoneNumberLength = 16;
    public static boolean isMobileNO(String mobiles) {
        boolean returnflag = false;
        try {
            // Only the length is checked, with no digit test: "12345678901" (11 chars) passes,
            // "+8612345678901" (14) passes, a 15-character string fails, and null or blank fails.
            if (StringUtils.isBlank(mobiles) || mobiles.length() < 11 || mobiles.length() >= 15) {
                returnflag = false;
            } else {
                returnflag = true;
            }
        } catch (Exception e) {
        }
        return returnflag;
    }
    /**是否可用sim卡*/
    public static boolean isCanUseSim(Activity  act) {
        boolean canUseSim = false;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            int pnType = telephonyManager.getSimState();
            // Only SIM_STATE_READY yields true; absent, locked, PIN, PUK, unknown and unlisted
            // states all leave false.
            switch (pnType) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    break;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    break;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                   break;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    break;
                case TelephonyManager.SIM_STATE_READY:
                    canUseSim = true;
                    break;
                case TelephonyManager.SIM_STATE_UNKNOWN:
                    break;
                default:
                    break;
            }
        }catch (Exception e) {
            // A failure getting the service or state is logged and the method returns false.
            e.printStackTrace();
        }
        return canUseSim;
    }
    /**过滤空格等非号码*/
    public static String filterNumber(String number) {
        if (!TextUtils.isEmpty(number)) {
            // Removes spaces, hyphens, '+', '#' and '*' (the '+' and '*' are escaped because
            // replaceAll takes a regex); other characters such as parentheses stay, so "+86
            // 123-45#" becomes "8612345". Null or empty input returns "" rather than null.
            return number.replaceAll(" ", "").replaceAll("-", "").replaceAll("\\+", "").replaceAll("#", "").replaceAll("\\*", "");
        }else {
            return "";
        }
    }
    /**
     * 为webView开启支持http和https混合模式。
     * 开启后，https页面可加载http图片等被动内容，http脚本和iframe仍被拦截。
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void enableWebViewMixedContentMode(WebView webView) {
        // The runtime SDK check guards the API-21 call; older devices and a null WebView are left
        // unchanged.
        if (null != webView && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
    //各厂商ROM版本属性
    public static enum RomVersionEnum {
        huawei("ro.build.version.emui"),
        xiaomi("ro.miui.ui.version.name"),
        vivo("ro.vivo.os.build.display.id"),
        oppo("ro.rom.different.version");
        /**
         * System property key whose value holds this ROM's version string.
         */
        private String attribute;
        private RomVersionEnum(String attribute) {
            this.attribute = attribute;
        }
        public String  getAttribute() {
            return this.attribute;
        }
        public static String getRomVersionName() {
            String manufacturer = android.os.Build.MANUFACTURER;
            // The manufacturer name is lowercased before matching, so any casing takes the
            // reflection path instead of build.prop.
            if (manufacturer.toLowerCase().contains("huawei")) {
                return getHuaweiEmuiVersion();
            }
            RomVersionEnum[] RomVersionEnums = values();
            return getRomVersionName(RomVersionEnums);
        }
        private static String getRomVersionName(RomVersionEnum[] RomVersionEnums) {
            String romVersion = "";
            try {
                Properties prop = new Properties();
                // The file is read once; keys are then tried in enum declaration order and the
                // first non-blank value is returned.
                prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
                for (RomVersionEnum romVersionEnum : RomVersionEnums) {
                    String attribute = romVersionEnum.getAttribute();
                    romVersion = prop.getProperty(attribute, null);
                    LogUtil.i(TAG, "当前rom版本信息|"+ romVersion);
                    if (StringUtils.isNotBlank(romVersion)) {
                        return romVersion;
                    }
                }
            } catch (Throwable e) {
                LogUtils.e(TAG, e.getMessage(),e);
            }
            // If build.prop loads but no key matches, this holds the last getProperty result,
            // null; if loading fails it stays "".
            return romVersion;
        }
    }
    @SuppressLint("LongLogTag")
    public static String getHuaweiEmuiVersion(){
        String romVersion = "";
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; get is
            // static, so the receiver passed to invoke is ignored.
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", new Class<?>[] { String.class });
            romVersion = (String)getMethod.invoke(classType, new Object[] { "ro.build.version.emui" });
            LogUtil.i(TAG, "当前rom版本信息|"+ romVersion);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(),e);
        }
        // Any reflection failure is logged and "" is returned.
        return romVersion;
    }
}
