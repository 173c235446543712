/*
 * Answers app-wide status questions from static state: version through Utils, network through
 * NetWorkUtils, TCP health from a state field other code updates, and whether given activities are
 * alive. The activity answers rely on a lifecycle listener that getProcessName installs on the
 * Application, which keeps a count of live instances per class name. Until that first call, or
 * when the application context is not an Application, isHomeActivityShowed and
 * isVideoCallActivityShowed return false.
 */
package com.evrovan.teemo.r1.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.business.home.HomeActivity;
import com.evrovan.teemo.r1.business.videocall.VideoCallActivity;
import com.evrovan.teemo.r1.tcp.TcpManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide state: version, network and TCP health, and which activities are alive.
 */
public class AppInfoUtils {

    private static final String TAG = AppInfoUtils.class.getSimpleName();

    /**
     * Last TCP state (a TcpManager constant); TcpManager.setTcpState keeps it current.
     */
    public static int tcpstate = TcpManager.UNKNOWN;

    /**
     * Live instances per activity class name, counted from onCreate to onDestroy.
     */
    private static final Map<String, Integer> sAliveActivities = new HashMap<String, Integer>();
    /**
     * The Application already hooked, so watchActivities registers only once per application
     * object and starts over if it is given a different one.
     */
    private static Application sWatchedApplication;

    public static int getVersionCode() {
        return Utils.getVersionCode();
    }

    public static String getVersion() {
        return Utils.getVersion();
    }

    /**
     * True from HomeActivity's onCreate until its onDestroy.
     */
    public static boolean isHomeActivityShowed() {
        return isAlive(HomeActivity.class);
    }

    /**
     * True from VideoCallActivity's onCreate until its onDestroy.
     */
    public static boolean isVideoCallActivityShowed() {
        return isAlive(VideoCallActivity.class);
    }

    public static boolean isHasNetWork() {
        return NetWorkUtils.hasNetWork();
    }

    public static boolean isTcpWorkWell() {
        return tcpstate == TcpManager.CONNECTED;
    }

    /**
     * A network is up and the TCP long connection is connected.
     */
    public static boolean isNetWorkStateWell() {
        return isHasNetWork() && isTcpWorkWell();
    }

    /**
     * Removes every notification the app has posted.
     */
    public static void delNotificatios(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only this app's notifications are affected, whichever of its contexts is passed.
        manager.cancelAll();
    }

    /**
     * Name of the process with pid, or null when the system does not list it.
     * <p>
     * MyApplication.onCreate calls this first thing in every process, so this is also where the
     * activity lifecycle watch behind isHomeActivityShowed/isVideoCallActivityShowed starts.
     */
    public static String getProcessName(Context context, int pid) {
        // The side effect comes first: the watch must be in place before activities are created,
        // or those activities are never counted.
        watchActivities(context);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may return null here; that case and a pid that is not listed both end in
        // null.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static String getAppPackageName() {
        // Reads the package name from MyApplication's shared instance rather than from a passed
        // context.
        return MyApplication.getInstance().getPackageName();
    }

    private static boolean isAlive(Class<? extends Activity> clazz) {
        synchronized (sAliveActivities) {
            // Looked up by full class name, so a subclass of HomeActivity is counted under its own
            // name and does not make isHomeActivityShowed true.
            Integer count = sAliveActivities.get(clazz.getName());
            return count != null && count > 0;
        }
    }

    /**
     * Starts counting activity instances of the application behind context, once per
     * application object.
     */
    private static void watchActivities(Context context) {
        Context appContext = context.getApplicationContext();
        // Without an Application there is nothing to register on, so the watch is silently
        // skipped.
        if (!(appContext instanceof Application)) {
            return;
        }
        Application application = (Application) appContext;
        synchronized (sAliveActivities) {
            if (application == sWatchedApplication) {
                return;
            }
            sWatchedApplication = application;
            // Counts from an application watched earlier no longer apply, so they are dropped.
            sAliveActivities.clear();
        }
        // Registered outside the lock; the listener's callbacks take the same lock as isAlive, so
        // count updates and reads never interleave.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                synchronized (sAliveActivities) {
                    String name = activity.getClass().getName();
                    Integer count = sAliveActivities.get(name);
                    // With two HomeActivity instances the count goes 1, then 2; destroying one
                    // leaves 1, so the activity still counts as alive.
                    sAliveActivities.put(name, count == null ? 1 : count + 1);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (sAliveActivities) {
                    String name = activity.getClass().getName();
                    Integer count = sAliveActivities.get(name);
                    // An entry at one, or a missing entry for an activity created before the watch
                    // started, is removed rather than stored as zero, so isAlive only ever finds
                    // counts above zero.
                    if (count != null && count > 1) {
                        sAliveActivities.put(name, count - 1);
                    } else {
                        sAliveActivities.remove(name);
                    }
                }
            }
        });
    }
}
