/*
 * Static entry points for the HMS push integration. onCreate and onDestroy pass the Activity
 * lifecycle to the HMSWorker singleton, which connects and disconnects the HuaweiApiClient. The
 * push token is kept in a private SharedPreferences file and read back by init, isInit and
 * getDeviceToken; init re-announces a stored token as an in-app broadcast. Device checks read the
 * EMUI system property through reflection. The navigation methods open system-manager screens only
 * after the package and activity are found to resolve.
 */
package com.evrovan.teemo.hmslibrary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.huawei.hms.api.HuaweiApiClient;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class HMSPushHelper {
    private static final String TAG = HMSPushHelper.class.getSimpleName();
    public static String PUSH_TAG = "_PUSH_HMS";

    private static final String SP_NAME = "com.huawei.push.sp";
    private static final String SP_NAME_DEVICE_TOKEN = "device_token";

    private static HuaweiApiClient client;


    /**
     * 初始化所需的HuaweiApiClient客户端
     */
    public static void onCreate(Activity act) {
        Log.d(TAG + PUSH_TAG, "onCreate - initHMSClient ");
        HMSWorker.getInstance().initHMSClient(act);
    }

    /**
     * 退出应用时，释放HuaweiApiClient
     */
    public static void onDestroy(Activity activity) {
        Log.d(TAG + PUSH_TAG, "onDestroy - initHMSClient ");
        HMSWorker.getInstance().doDisconnect();
    }

    /**
     * 判断手机是否为华为手机
     */
    public static boolean isHuaWei() {
        boolean isHuaWei = false;
        // SystemProperties is a hidden platform class, so it is reached through reflection; any
        // failure, such as a missing class or method, is logged and leaves the result false.
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", new Class<?>[]{String.class});
            String buildVersion = (String) getMethod.invoke(classType, new Object[]{"ro.build.version.emui"});
            // Any non-blank value of the EMUI version property counts as a match, whatever its
            // format.
            isHuaWei = StringUtils.isNotBlank(buildVersion);
            Log.i(TAG + PUSH_TAG, "isHuaWei|" + buildVersion + "|" + StringUtils.isNotBlank(buildVersion) + "|" + isHuaWei);
        } catch (Exception e) {
            Log.e(TAG + PUSH_TAG, e.getMessage(), e);
        }
        return isHuaWei;
    }

    public static void init(Context ctx) {
        // An empty entry means no token has been saved, and then nothing is broadcast.
        String deviceToken = getDeviceToken(ctx);
        if (!StringUtils.isBlank(deviceToken)) {
            sendBroadcastDeviceToken(ctx, deviceToken);
        }
    }

    public void initWhenNot(Context ctx) {
    }

    public static boolean isInit(Context ctx) {
        // True once a non-blank token is stored, and false again after cleanDeviceToken.
        return StringUtils.isNotBlank(getDeviceToken(ctx));
    }

    public static String getDeviceToken(Context ctx) {
        // Falls back to the empty string when no token is stored, so callers get "" rather than
        // null.
        return ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(SP_NAME_DEVICE_TOKEN, "");
    }

    public static void saveDeviceToken(Context ctx, String value) {
        SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_NAME_DEVICE_TOKEN, value);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    public static void cleanDeviceToken(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Putting null for a key acts as removing it, so a later getDeviceToken returns the ""
        // default.
        editor.putString(SP_NAME_DEVICE_TOKEN, null);
        editor.commit();
    }

    public static boolean support() {
        boolean hasPushService = false;
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", new Class<?>[]{String.class});
            String buildVersion = (String) getMethod.invoke(classType, new Object[]{"ro.build.version.emui"});
            // Support needs exactly one underscore and a major number of at least 2 after it. For
            // "X_3.1" the split gives "3.1", its part before the dot is 3, and 3 >= 2 gives true;
            // "X_1.0" gives false. A non-numeric part throws NumberFormatException, which the
            // catch turns into false.
            if (StringUtils.isNotBlank(buildVersion) && buildVersion.contains("_")) {
                String[] vb = buildVersion.split("_");
                if (vb.length == 2) {
                    if (Integer.parseInt(vb[1].split("\\.")[0]) >= 2) {
                        hasPushService = true;
                    }
                }
            }
            Log.i(TAG + PUSH_TAG, "hasPushService|" + buildVersion + "|" + StringUtils.isNotBlank(buildVersion) + "|" + hasPushService);
        } catch (Exception e) {
            Log.e(TAG + PUSH_TAG, e.getMessage(), e);
        }
        return hasPushService;
    }

    /**
     * 跳转到通知权限管理页面
     */
    public static boolean goPermissionManager(Context ctx) {
        String pkg = "com.huawei.systemmanager";
        String cls = "com.huawei.permissionmanager.ui.MainActivity";
        return goToActivity(ctx, pkg, cls);
    }

    public static boolean goBootStartManager(Context ctx) {
        String pkg = "com.huawei.systemmanager";
        String cls1 = "com.huawei.systemmanager.optimize.bootstart.BootStartActivity";
        String cls2 = "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity";
        // Candidate screens are tried in order and the first one that opens wins; if neither
        // resolves, false is returned.
        List<String> clsList = Arrays.asList(cls1, cls2);
        for (String cls : clsList) {
            boolean result = goToActivity(ctx, pkg, cls);
            if (result) {
                return true;
            }
        }
        return false;
    }

    private static boolean goToActivity(Context ctx, String pkg, String cls) {
        boolean result = false;
        // 先判断App是否存在
        if (checkApkExist(ctx, pkg)) {
            try {
                Intent intent = new Intent();
                // NEW_TASK is needed because ctx need not be an Activity, and starting an activity
                // from a non-Activity context without it throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName comp = new ComponentName(pkg, cls);
                intent.setComponent(comp);
                // 再判断Activity是否存在
                List<ResolveInfo> activities = ctx.getPackageManager().queryIntentActivities(intent, 0);
                if (activities != null && !activities.isEmpty()) {
                    Log.i(TAG + PUSH_TAG, pkg + "App存在，Activity存在" + "|" + pkg + "|" + cls);
                    ctx.startActivity(intent);
                    result = true;
                } else {
                    Log.i(TAG + PUSH_TAG, pkg + "App存在，Activity不存在" + "|" + pkg + "|" + cls);
                }
            } catch (Exception e) {
                Log.e(TAG + PUSH_TAG, e.getMessage(), e);
            }

        } else {
            Log.i(TAG + PUSH_TAG, "App不存在" + "|" + pkg + "|" + cls);
        }
        return result;
    }

    private static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return false before the package manager is asked;
        // NameNotFoundException means the package is not installed.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(packageName,
                            0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 当获取到push token时，发送token广播
     */
    private static void sendBroadcastDeviceToken(Context ctx, String deviceToken) {
        Intent intent = new Intent();
        // The explicit package keeps the token broadcast inside this app.
        intent.setPackage(ctx.getPackageName());
        intent.setAction("sogou.timo.push.device_token");
        intent.putExtra("from", "huawei");
        intent.putExtra("device_token", deviceToken);
        ctx.sendBroadcast(intent);
        Log.i(TAG + PUSH_TAG, "sendBroadcastDeviceToken from: huawei - device_token:" + deviceToken);

    }

}
