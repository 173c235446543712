/*
 * Static entry point of the SDK. Each public call takes a timestamp, then queues a task on
 * TaskExecutor. That task initializes the SDK if needed, marks the session active in
 * SessionTracker, records the pause, resume, event or log line, and asks CrashHandler whether
 * stored exceptions should be uploaded. Initialization happens once under the class lock: it reads
 * the app id, channel and user id from setters, preferences or the manifest, creates the
 * SessionTracker, CrashHandler and HttpClient singletons and, when it can, registers activity
 * callbacks so pause and resume are tracked without manual calls. Calling setAppId or setChannel
 * before the first task runs makes initialization use those values instead of the manifest's.
 */
package com.evrovan.plus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrovan.plus.dns.HttpDnsResolver;
import com.evrovan.plus.model.InvalidFormatException;
import com.evrovan.plus.model.Response;
import com.evrovan.plus.report.CrashHandler;
import com.evrovan.plus.report.EventReporter;
import com.evrovan.plus.report.HttpClient;
import com.evrovan.plus.report.SessionTracker;
import com.evrovan.plus.util.AppInfo;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger;
import com.evrovan.plus.util.ManifestUtil;
import com.evrovan.plus.util.PrefsUtil;
import com.evrovan.plus.util.TaskExecutor;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * SogouPlus统计SDK入口
 */
public class SogouPlus {
    private static final String TAG = SogouPlus.class.getCanonicalName();

    /**
     * Set to true only at the end of a successful init, so an attempt that fails or throws is
     * retried by the next task.
     */
    private static boolean initialized;

    /**
     * true:表示已注册ActivityLifecycleCallbacks
     * false:表示未注册ActivityLifecycleCallbacks
     */
    private static boolean lifecycleRegistered;
    /**
     * Decimal string form of the numeric app id, filled by setAppId or from the SOGOUPLUS_APPID
     * manifest entry.
     */
    private static String appId;
    private static String channel ="default";
    private static String userId;
    /**
     * Session timeout in milliseconds; null until getSessionTimeout or setSessionTimeout fills it.
     */
    private static Long sessionTimeout;
    /**
     * These singletons are null before the first successful init, so every use sits behind an init
     * check.
     */
    private static SessionTracker eventStore;
    private static CrashHandler crashHandler;
    private static HttpClient httpClient;
    /**
     * Read by CrashHandler through willCollectException to decide whether exceptions are stored
     * and uploaded.
     */
    private static boolean collectException = true;
    /**
     * Stays NOT_SET until getReportStrategy(Context) resolves it from the manifest or falls back
     * to APP_START.
     */
    private static ReportStrategy reportStrategy = ReportStrategy.NOT_SET;

    public enum ReportStrategy {
        /**
         * 未设置上报策略，将使用默认值(APP_START).
         */
        NOT_SET,
        /**
         * 启动上报.
         */
        APP_START,
        /**
         * 实时上报.
         */
        REALTIME,
        /**
         * 设置间隔时间上报.
         */
        SET_TIME_INTERVAL;

        /**
         * Exact, case-sensitive match on the constant name: "REALTIME" gives REALTIME, while
         * "realtime" or null gives NOT_SET.
         */
        public static ReportStrategy fromName(String name) {
            for (ReportStrategy strategy : ReportStrategy.values()) {
                if (strategy.name().equals(name)) {
                    return strategy;
                }
            }
            return NOT_SET;
        }
    }

    /**
     * 版本号
     */
    public static final String versionName = "0.2.4.4";

    /**
     * Shared by v, d, i, w and e, which pass the android.util.Log priority as level (2 for verbose
     * up to 6 for error).
     */
    private static void log(final Context context, final int level, final String tag, final String message) {
        // The time is taken on the caller's thread, so the record carries the moment of the call,
        // not the moment the queued task runs.
        final long time = System.currentTimeMillis();
        final TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public void runTask() {
                // init runs on the executor thread here. If it throws InvalidFormatException for a
                // missing app id or channel, the task ends and nothing is recorded.
                if (init(context)) {
                    eventStore.onActive(context, time);
                    eventStore.reportLog(context, level, tag, message, time);
                    crashHandler.scheduleUpload(time);
                }
            }
        };
        TaskExecutor.execute(task);
    }

    /**
     * Synchronized so concurrent tasks cannot initialize twice. A null context fails only while
     * the SDK is not yet initialized, which is why onException can pass null.
     */
    private synchronized static boolean init(Context context) {
        if (initialized) {
            return true;
        }
        if (context == null) {
            return false;
        }
        // The cast to Application below depends on this switch to the application context.
        context = context.getApplicationContext();
        if (TextUtils.isEmpty(loadAppId(context))) {
            Logger.error(TAG, "AppId not set, check SOGOUPLUS_APPID in AndroidManifest.xml");
            throw new InvalidFormatException("invalid appId");
        }
        // The channel field starts as "default"; a manifest value replaces it unless another
        // channel has been set.
        if (TextUtils.isEmpty(loadChannel(context))) {
            Logger.error(TAG, "Channel not set, check SOGOUPLUS_CHANNEL in AndroidManifest.xml");
            throw new InvalidFormatException("invalid channel");
        }
        // Fills userId from preferences or the optional login library; a missing user id does not
        // stop initialization.
        loadUserId(context);
        eventStore = SessionTracker.getInstance(context);
        crashHandler = CrashHandler.getInstance(context);
        httpClient = HttpClient.getInstance(context);
        Logger.debug(TAG, JsonUtil.toJson(AppInfo.getDeviceInfo(context)));

        // ActivityLifecycleCallbacks exist from API 14. Below that, or if the cast or registration
        // throws, lifecycleRegistered stays false and the app must call onPause and onResume
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    public void onActivityDestroyed(Activity activity) {
                    }

                    // Automatic tracking calls doOnPause and doOnResume directly, because onPause
                    // and onResume return early once this registration has succeeded.
                    public void onActivityPaused(Activity activity) {
                        doOnPause(activity);
                    }

                    public void onActivityResumed(Activity activity) {
                        doOnResume(activity);
                    }

                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    public void onActivityStarted(Activity activity) {
                    }

                    public void onActivityStopped(Activity activity) {
                    }
                });
                lifecycleRegistered = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        HttpDnsResolver.init(context);
        initialized = true;
        return true;
    }

    /**
     * A manifest value of 0 is treated as missing, so appId stays empty and init throws; a value
     * of 1234 becomes "1234".
     */
    private static String loadAppId(Context context) {
        if (TextUtils.isEmpty(appId)) {
            int id = ManifestUtil.getIntMetaData(context, "SOGOUPLUS_APPID");
            if (id != 0) {
                appId = String.valueOf(id);
            }
        }
        return appId;
    }

    private static String loadChannel(Context context) {
        if (TextUtils.isEmpty(channel) || "default".equals(channel)) {
            String manifestChannel = ManifestUtil.getStringMetaData(context, "SOGOUPLUS_CHANNEL");
            if (!TextUtils.isEmpty(manifestChannel)) {
                // The manifest value goes through setChannel, so a value that fails its pattern
                // throws InvalidFormatException out of init.
                setChannel(manifestChannel);
            }
        }
        return channel;
    }

    /**
     * Looks first in preferences, then uses reflection to ask the login library if that class is
     * on the classpath. Any reflection failure is printed and userId stays empty.
     */
    private static String loadUserId(Context context) {
        if (TextUtils.isEmpty(userId)) {
            userId = PrefsUtil.getPrefs(context).getString("userId", null);
            if (TextUtils.isEmpty(userId)) {
                try {
                    Class<?> managerCls = Class.forName("com.evrovan.passportsdk.LoginManagerFactory");
                    Method method = managerCls.getMethod("getUserId", Context.class);
                    String loginUserId = (String) method.invoke(null, context);
                    if (loginUserId != null) {
                        // setUserId also writes the value to preferences, so later starts find it
                        // there without reflection.
                        SogouPlus.setUserId(context, loginUserId);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return userId;
    }

    public static void d(Context context, String tag, String message) {
        Logger.debug(tag, message);
        log(context, 3, tag, message);
    }

    /**
     * Called by the registered lifecycle callbacks, and by onPause when no callbacks are
     * registered.
     */
    public static void doOnPause(final Context context) {
        final long time = System.currentTimeMillis();
        TaskExecutor.execute(new TaskExecutor.Task() {
            @Override
            public void runTask() {
                if (init(context)) {
                    // onActive comes before the session change, the same order the other recording
                    // tasks use.
                    eventStore.onActive(context, time);
                    eventStore.onPause(context, time);
                    crashHandler.scheduleUpload(time);
                }
            }
        });
    }

    public static void doOnResume(final Context context) {
        final long time = System.currentTimeMillis();
        TaskExecutor.execute(new TaskExecutor.Task() {
            @Override
            public void runTask() {
                if (init(context)) {
                    eventStore.onActive(context, time);
                    eventStore.onResume(context, time);
                    crashHandler.scheduleUpload(time);
                }
            }
        });
    }

    public static void e(Context context, String tag, String message) {
        Logger.error(tag, message);
        log(context, 6, tag, message);
    }

    /**
     * 设置统计SDK是否采集异常信息
     */
    public static void enableCollectException(boolean enable) {
        collectException = enable;
    }

    /**
     * Runs on the executor and initializes the resolver itself, so it works even before the SDK
     * has been initialized.
     */
    public static void enableHttpDNS(final Context context, final boolean enable) {
        TaskExecutor.execute(new Runnable() {
            public void run() {
                HttpDnsResolver.init(context);
                HttpDnsResolver.setEnabled(enable);
            }
        });
    }

    /**
     * 给定一个Host域名，查找对应的IP地址列表。
     */
    public static String[] getAddrByName(String hostName) {
        return HttpDnsResolver.resolveHost(hostName);
    }

    /**
     * Returns null until setAppId or a successful init has set it.
     */
    public static String getAppId() {
        return appId;
    }

    /**
     * Returns "default" until setChannel or the manifest replaces it.
     */
    public static String getChannel() {
        return channel;
    }

    /**
     * 获取设备品牌
     */
    public static String getDeviceBrand(final Context context) {
        final long time = System.currentTimeMillis();
        final TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public void runTask() {
                if (init(context)) {
                    eventStore.onActive(context, time);
                    crashHandler.scheduleUpload(time);
                }
            }
        };
        TaskExecutor.execute(task);
        // Besides the queued task, init also runs synchronously on the caller's thread. A missing
        // app id or channel therefore throws to the caller, and a null context before
        // initialization returns null.
        if (init(context)) {
            return AppInfo.getDeviceInfo(context).getBrand();
        }

        return null;
    }

    /**
     * Returns the raw field, which is NOT_SET until the Context overload has resolved it.
     */
    public static ReportStrategy getReportStrategy() {
        return reportStrategy;
    }

    /**
     * 获取设置的上报策略
     * 默认为设置AndroidManifest.xml中的上报策略
     * 如果没有设置，则为启动上报策略
     */
    public static ReportStrategy getReportStrategy(Context context) {
        // Resolved once and cached. A manifest name such as "SET_TIME_INTERVAL" is used as it is,
        // while an absent or unknown name ends as APP_START.
        if (reportStrategy == ReportStrategy.NOT_SET) {
            String strategy = ManifestUtil.getStringMetaData(context, "SOGOUPLUS_REPORT_STRATEGY");
            if (!TextUtils.isEmpty(strategy)) {
                reportStrategy = ReportStrategy.fromName(strategy);
            }
            if (reportStrategy == ReportStrategy.NOT_SET) {
                reportStrategy = ReportStrategy.APP_START;
            }
        }
        return reportStrategy;
    }

    /**
     * 获取会话失效时长
     */
    public static long getSessionTimeout() {
        // The default of 5000 milliseconds applies when no timeout has been set.
        if (sessionTimeout == null) {
            sessionTimeout = 5000L;
        }
        return sessionTimeout;
    }

    /**
     * 获取设备标识
     */
    public static String getUdId() {
        return EventReporter.getUdId();
    }

    public static String getUserId() {
        return userId;
    }

    /**
     * Synchronized so the flag is read under the same lock that init uses to write it.
     */
    public synchronized static boolean hasInitialized() {
        return initialized;
    }

    public static Response httpGet(final Context context, final String url, Map<String, String> params) {
        final long time = System.currentTimeMillis();
        final TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public void runTask() {
                if (init(context)) {
                    eventStore.onActive(context, time);
                    crashHandler.scheduleUpload(time);
                }
            }
        };
        TaskExecutor.execute(task);
        // The request runs on the caller's thread after a synchronous init. It returns null only
        // when init fails, for example with a null context before initialization.
        if (init(context)) {
            return httpClient.get(url, params);
        }
        return null;
    }

    public static Response httpPost(final Context context, final String url, Map<String, String> params, byte[] data) {
        final long time = System.currentTimeMillis();
        final TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public void runTask() {
                if (init(context)) {
                    eventStore.onActive(context, time);
                    crashHandler.scheduleUpload(time);
                }
            }
        };
        TaskExecutor.execute(task);
        if (init(context)) {
            return httpClient.post(url, params, data);
        }
        return null;
    }

    public static void i(Context context, String tag, String message) {
        Logger.info(tag, message);
        log(context, 4, tag, message);
    }

    /**
     * Only marks the session active and may schedule an exception upload; it records no separate
     * creation event.
     */
    public static void onCreate(final Context context) {
        final long time = System.currentTimeMillis();
        final TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public void runTask() {
                if (init(context)) {
                    eventStore.onActive(context, time);
                    crashHandler.scheduleUpload(time);
                }
            }
        };
        TaskExecutor.execute(task);
    }

    public static void onEvent(final Context context, final String eventId) {
        final long time = System.currentTimeMillis();
        final TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public void runTask() {
                if (init(context)) {
                    // The id must be 1 to 128 characters from letters, digits, underscore,
                    // parentheses and hyphen: "buy_click(1)" passes, "buy click" fails. The check
                    // runs inside the task, so the exception surfaces on the executor thread, not
                    // to the caller.
                    if (!eventId.matches("[\\w\\(\\)_-]{1,128}")) {
                        throw new InvalidFormatException("invalid eventId");
                    }
                    eventStore.onActive(context, time);
                    eventStore.countEvent(context, eventId, time);
                    crashHandler.scheduleUpload(time);
                }
            }
        };
        TaskExecutor.execute(task);
    }

    /**
     * The two-argument overload counts the event, while this one stores it together with its
     * properties.
     */
    public static void onEvent(final Context context, final String eventId, final Map<String, String> properties) {
        final long time = System.currentTimeMillis();
        final TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public void runTask() {
                if (init(context)) {
                    if (!eventId.matches("[\\w\\(\\)_-]{1,128}")) {
                        throw new InvalidFormatException("invalid eventId");
                    }
                    eventStore.onActive(context, time);
                    eventStore.recordEvent(context, eventId, properties, time);
                    crashHandler.scheduleUpload(time);
                }
            }
        };
        TaskExecutor.execute(task);
    }

    public static void onException(final Throwable throwable) {
        final long time = System.currentTimeMillis();
        final Thread thread = Thread.currentThread();
        // The thread and all stack traces are captured before queuing, so they reflect the
        // caller's state at the moment of the call.
        final Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
        final TaskExecutor.Task task = new TaskExecutor.Task() {
            @Override
            public void runTask() {
                // init(null) succeeds only if the SDK was already initialized; otherwise the
                // exception is dropped.
                if (init(null)) {
                    crashHandler.handleException(thread, throwable, traces, time);
                    crashHandler.scheduleUpload(time);
                }
            }
        };
        TaskExecutor.execute(task);
    }

    /**
     * Returns early when lifecycle callbacks are registered, so manual calls from activities do
     * not record each pause twice.
     */
    public static void onPause(Context context) {
        if (lifecycleRegistered) {
            return;
        }
        doOnPause(context);
    }

    public static void onResume(Context context) {
        if (lifecycleRegistered) {
            return;
        }
        doOnResume(context);
    }

    public static void setAppId(String appId) {
        // Used only as a check: parseInt throws NumberFormatException for null or non-numeric ids
        // such as "abc", and the field is left unchanged.
        Integer.parseInt(appId);
        SogouPlus.appId = appId;
    }

    public static void setChannel(String channel) {
        // Accepts 1 to 32 characters of letters, digits, underscore, parentheses or hyphen:
        // "store_01" passes, "store 01" throws.
        if (!channel.matches("[\\w\\(\\)_-]{1,32}")) {
            throw new InvalidFormatException("invalid channel");
        }
        SogouPlus.channel = channel;
    }

    /**
     * 设置会话失效时长
     */
    public static void setSessionTimeout(int seconds) {
        // cap maximum interval to 10mins
        if (seconds > 600) {
            seconds = 600;
        }
        // Stored in milliseconds: 30 gives 30000, and 900 is first capped to 600 and gives 600000.
        sessionTimeout = seconds * 1000L;
    }

    /**
     * A null id removes the stored preference, so loadUserId on a later start asks the login
     * library again.
     */
    public static void setUserId(final Context context, final String userId) {
        SogouPlus.userId = userId;
        if (userId == null) {
            PrefsUtil.remove(context, "userId");
        } else {
            PrefsUtil.putString(context, "userId", userId);
        }
    }

    public static String[] translateURL(String url) {
        return HttpDnsResolver.resolveUrl(url);
    }

    public static void v(Context context, String tag, String message) {
        Logger.verbose(tag, message);
        log(context, 2, tag, message);
    }

    public static void w(Context context, String tag, String message) {
        Logger.warn(tag, message);
        log(context, 5, tag, message);
    }

    public static boolean willCollectException() {
        return collectException;
    }
}
