/*
 * Static helpers for the push agent library: starting token registration, detecting the device ROM
 * through the ro.build.version.emui system property, keeping the device token in private
 * SharedPreferences, and opening system-manager settings screens. isHuaWei and support both read
 * that property by reflection on android.os.SystemProperties. They differ only in how strictly
 * they check its value. getDeviceToken, saveDeviceToken, cleanDeviceToken and isInit all act on
 * one key in one preferences file, so they share a single stored value. The navigation methods
 * check that the package is installed and that the activity resolves before launching it, so they
 * return false instead of throwing.
 */
package com.huawei.pushlibrary;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.huawei.android.pushagent.PushManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class HWPushHelper {

    /**
     * The fully qualified class name is used as the log tag.
     */
    private static final String TAG              = HWPushHelper.class.getName();

    /**
     * Every token method uses this preferences file and this key, so renaming either leaves
     * previously saved tokens unreadable.
     */
    private static final String SP_NAME          = "com.huawei.push.sp";
    private static final String SP_NAME_DEVICE_TOKEN          = "device_token";

    /**
     * 初始化
     *
     * @param context
     */
    public static void init(Context context) {
        Log.i(TAG, "@@@@@华为push初始化");
        // requestToken only starts the request, and the token arrives later in
        // TimoHWMessageReceiver.onToken. Nothing here stores it, so isInit stays false until
        // saveDeviceToken is called.
        PushManager.requestToken(context);
    }

    /**
     * 是否华为设备，仅判断是否是华为设备，并不确定能否使用华为push通道（某些华为设备未支持华为push）
     *
     * @return
     */
    public static boolean isHuaWei() {
        // ro.build.version.emui=EmotionUI_3.1
        // emuiVersion=3.1
        boolean emuiVersion = false;
        try {
            @SuppressWarnings("rawtypes")
            Class classType = Class.forName("android.os.SystemProperties");
            // SystemProperties is not public SDK API, so it is reached by reflection. Because get
            // is static, the first argument to invoke is ignored.
            Method getMethod = classType.getDeclaredMethod("get", new Class[] { String.class });
            String emuiString = (String) getMethod.invoke(classType, new Object[] { "ro.build.version.emui" });

            // emuiString is not empty
            if (StringUtils.isNotBlank(emuiString)) {
                // Any non-blank value counts, with no version check. For example, "EmotionUI_1.6"
                // yields true here, while support() rejects it because its major version 1 is
                // below 2.
                emuiVersion = true;
            }

            Log.i(TAG, "@@@@@@@@@@@@@@@@isHuaWei|" 
                    + emuiString + "|"
                    + StringUtils.isNotBlank(emuiString) + "|" 
                    + emuiVersion);
        } catch (Exception e) {
            // Any reflection failure, such as a missing class or method or denied access, is
            // logged and the method returns false.
            Log.e(TAG, e.getMessage(), e);
        }

        return emuiVersion;
    }

    /**
     * 是否已经初始化
     * @param mContext
     * @return
     */
    public static boolean isInit(Context mContext) {
        // A non-blank saved token is the only sign of initialization, so after cleanDeviceToken
        // this returns false again.
        return StringUtils.isNotBlank(getDeviceToken(mContext));
    }
    
    /**
     * 获取Device Token
     * @param mContext
     * @return
     */
    public static String getDeviceToken(Context mContext) {
        // Returns "" rather than null when no token is stored, which is why isInit checks for
        // blankness rather than null.
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(SP_NAME_DEVICE_TOKEN, "");
    }

    /**
     * 保存Device Token
     * @param mContext
     * @param deviceToken
     */
    public static void saveDeviceToken(Context mContext, String deviceToken) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SP_NAME_DEVICE_TOKEN, deviceToken);
        // commit writes to disk synchronously before returning, so a following getDeviceToken
        // reads the new value.
        editor.commit();
    }

    /**
     * 清空Device Token
     * @param mContext
     */
    public static void cleanDeviceToken(Context mContext) {
        SharedPreferences preferences = mContext.getSharedPreferences(
                SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Putting null for a key removes it, so getDeviceToken falls back to its "" default
        // afterwards.
        editor.putString(SP_NAME_DEVICE_TOKEN, null);
        editor.commit();
    }
    
    /**
     * 是否支持华为push：ro.build.version.emui 中的EMUI版本号 >= 2.0
     */
    public static boolean support() {
        // ro.build.version.emui=EmotionUI_2.0
        // emuiVersion=2.0
        // hasPushService = 2.0 & true
        boolean hasPushService = false;
        try {
            @SuppressWarnings("rawtypes")
            Class classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get",
                    new Class[] { String.class });
            String emuiString = (String) getMethod.invoke(classType,
                    new Object[] { "ro.build.version.emui" });

            // emuiString is not empty
            if (StringUtils.isNotBlank(emuiString) && emuiString.contains("_")) {
                // Expects exactly one underscore, e.g. "EmotionUI_3.1" gives ["EmotionUI", "3.1"]
                // and major version 3 >= 2 passes; "EmotionUI_3.1_x" has length 3 and fails.
                String[] vb = emuiString.split("_");
                // Only the part before the first "." is parsed, so "10.0.1" gives 10. A non-numeric
                // major version throws NumberFormatException, which the catch turns into false.
                if (vb.length == 2 && Integer.parseInt(vb[1].split("\\.")[0]) >= 2) {
                    hasPushService = true;
                }
            }

            Log.i(TAG, "@@@@@@@@@@@@@@@@hasPushService|" 
                    + emuiString + "|"
                    + StringUtils.isNotBlank(emuiString) + "|" 
                    + hasPushService);
        } catch (Exception e) {
            // Reflection failures and the NumberFormatException from a non-numeric version all end
            // here, leaving hasPushService false.
            Log.e(TAG, e.getMessage(), e);
        }

        return hasPushService;
    }

    /**
     * Returns true only when the permission screen was started. It returns false when the package
     * is absent, when the activity does not resolve, or when starting it throws.
     */
    public static boolean goPermissionManager(Context context) {
        String packageName = "com.huawei.systemmanager";
        String cls = "com.huawei.permissionmanager.ui.MainActivity";

        return goToActivity(context, packageName, cls);
    }

    public static boolean goBootStartManager(Context context) {
        String packageName = "com.huawei.systemmanager";
        String cls1 = "com.huawei.systemmanager.optimize.bootstart.BootStartActivity";
        String cls2 = "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity";
        
        // The activity names are tried in this order and the first one that launches wins, so on a
        // device that has both, only the first is opened.
        List<String> clsList = Arrays.asList(cls1, cls2);
        boolean result = true;
        for (String cls : clsList) {
            if(goToActivity(context, packageName, cls)) {
                return result;
            }
        }
        
        // Reached only when neither activity could be started.
        result = false;
        return result;
    }
    
    private static boolean goToActivity(Context context, String packageName, String cls) {
        boolean result = false;
        if (checkApkExist(context, packageName)) {
            try {
                Intent intent = new Intent();
                // NEW_TASK lets startActivity work from a context that is not an Activity, such as
                // an application or receiver context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                ComponentName comp = new ComponentName(packageName, cls);
                intent.setComponent(comp);
                
                // Resolving the explicit component first avoids ActivityNotFoundException when the
                // package is installed but lacks this particular activity.
                List<ResolveInfo> relist = context.getPackageManager().queryIntentActivities(intent, 0);
                if(relist != null && !relist.isEmpty()) {
                    Log.i(TAG, packageName + "App存在，Activity存在|" + packageName + "|" + cls);
                    context.startActivity(intent);
                    result = true;
                } else {
                    Log.i(TAG, packageName + "App存在，Activity不存在|" + packageName + "|" + cls);    
                }
            } catch (Exception e) {
                // A failure while launching, for example a SecurityException from an activity that
                // is not exported, is logged and leaves result false.
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            Log.i(TAG, "App不存在|" + packageName + "|" + cls);
        }
        
        return result;
    }

    private static boolean checkApkExist(Context context, String packageName) {
        boolean result = false;

        // A null or empty name returns false without querying PackageManager.
        if (packageName == null || "".equals(packageName)) {
            return result;
        }
        try {
            // getApplicationInfo throws NameNotFoundException for a package that is not installed,
            // which is the normal not-found path here.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            if (info != null) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // package not installed
            result = false;
        }
        return result;
    }
}
