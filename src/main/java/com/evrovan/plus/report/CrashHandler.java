/*
 * Records uncaught and reported exceptions and uploads them in batches. As the process-wide
 * default uncaught handler, it turns a throwable into an ExceptionEvent (id, root cause, thread,
 * trace, device facts, app version), saves it through ExceptionStore, then passes the crash on to
 * the handler installed before it. Uploads run on a dedicated handler thread. scheduleUpload posts
 * the upload task when collection is on and ExceptionReporter allows it, and the reporter's ready
 * callback posts it too. The task loads stored events, wraps each in a DataPacket and flushes the
 * reporter.
 */
package com.evrovan.plus.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.evrovan.plus.SogouPlus;
import com.evrovan.plus.model.DataPacket;
import com.evrovan.plus.model.event.ExceptionEvent;
import com.evrovan.plus.util.AppInfo;
import com.evrovan.plus.util.Logger;
import com.evrovan.plus.util.TaskExecutor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private ExceptionStore exceptionStore;
    private ExceptionReporter exceptionReporter;
    private Thread.UncaughtExceptionHandler previousHandler;
    private Handler handler = null;

    // Runnable定义部分
    private TaskExecutor.Task uploadTask = new TaskExecutor.Task() {

        @Override
        public void runTask() {
            long now = System.currentTimeMillis();
            // At most maxRecords (5) stored exceptions are read per run.
            List<ExceptionEvent> exceptions = exceptionStore.loadExceptions(maxRecords);
            if (exceptions.size() > 0) {
                ExceptionEvent exception;
                for (int i = 0; i < exceptions.size(); i++) {
                    exception = exceptions.get(i);
                    // The app version moves from the event into the packet's version argument, and
                    // the stored timestamp is cleared, so the packet's upload time stands in for
                    // it.
                    String version = exception.appVer;
                    exception.appVer = null;
                    exception.ts = null;
                    exceptionReporter.addEvent(new DataPacket(6, now, version, exception));
                }
                // One flush for the whole batch, not one per event.
                exceptionReporter.flush();
            }
        }
    };

    /**
     * When the reporter signals readiness, the upload is posted to the worker thread instead of
     * running on the caller's thread.
     */
    private ExceptionReporter.ReportListener reportListener = new ExceptionReporter.ReportListener() {
        public void onReady() {
            handler.post(uploadTask);
        }
    };

    private CrashHandler(Context context) {
        this.context = context;
        exceptionReporter = ExceptionReporter.getInstance(context, reportListener);
        exceptionStore = new ExceptionStore(context);
        // Every post goes to this one looper thread, so uploads run one at a time.
        HandlerThread handlerThread = new HandlerThread("ExWorker");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        // Prevents installing this handler twice; the previous handler is kept so
        // uncaughtException can pass crashes on to it.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    private static final String TAG = CrashHandler.class.getCanonicalName();

    private static CrashHandler instance;
    private static int maxRecords = 5;
    private static int maxMessageLength = 512;

    /**
     * 获取当前实例
     */
    public static synchronized CrashHandler getInstance(Context context) {
        // Only the context of the first call is used; later calls get the same instance.
        if (instance == null) {
            instance = new CrashHandler(context);
        }
        return instance;
    }

    /**
     * 格式化异常
     */
    private static String formatStackTrace(final Throwable throwable, final Throwable rootCause) {
        String str = null;
        if (throwable != null) {
            try {
                StringWriter writer = new StringWriter();
                PrintWriter pw = new PrintWriter(writer);
                throwable.printStackTrace(pw);
                // When the root cause differs from the throwable, it is printed again after the
                // full trace. The method returns null for a null throwable or if writing fails.
                if (rootCause != throwable) {
                    rootCause.printStackTrace(pw);
                }
                str = writer.toString();
                pw.close();
                writer.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 获取根异常
     */
    private static Throwable rootCause(Throwable throwable) {
        // Follows getCause down to the deepest throwable; a throwable with no cause is its own
        // root.
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        return throwable;
    }

    /**
     * 格式化当前线程的堆栈跟踪
     */
    private Map<String, ?> buildTraces(Thread thread, String trace, Map<Thread, StackTraceElement[]> traces) {
        // Keyed by thread name, and holds only the formatted trace of the crashing thread.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(thread.getName(), trace);
        return map;
    }

    /**
     * 获取导致异常的栈顶
     */
    private String topFrame(Throwable throwable) {
        return throwable.getStackTrace()[0].toString();
    }

    /**
     * 构造设备信息
     */
    private Map<String, ?> buildDeviceInfo() {
        Map<String, Object> device = new HashMap<String, Object>();
        device.put("network", AppInfo.getNetworkType(context));
        device.put("osVer", AppInfo.getDeviceInfo(context).getOsVer());
        device.put("api", AppInfo.getDeviceInfo(context).getApi());
        device.put("kernel", AppInfo.getDeviceInfo(context).getKernel());
        device.put("lang", AppInfo.getDeviceInfo(context).getLang());
        device.put("country", AppInfo.getDeviceInfo(context).getCountry());
        device.put("sdk", AppInfo.getDeviceInfo(context).getSdk());

        // Each value is added only when AppInfo supplies it, so missing entries are left out of
        // the map rather than stored as null.
        Long[] ramInfo = AppInfo.getMemoryInfo();
        if (ramInfo[1] != null) {
            device.put("ram", ramInfo[1]);
        }
        Long[] romInfo = AppInfo.getStorageInfo();
        if (romInfo[1] != null) {
            device.put("rom", romInfo[1]);
        }
        if (romInfo[3] != null) {
            device.put("sdcard", romInfo[3]);
        }
        return device;
    }

    /**
     * 暂不收集系统日志，始终返回null
     */
    private String collectLogcat() {
        return null;
    }

    public void scheduleUpload(long now) {
        // Two conditions: collection must be enabled, and ExceptionReporter.shouldReport must
        // allow it (more than an hour since the last report, plus an available network).
        if (SogouPlus.willCollectException()) {
            if (exceptionReporter.shouldReport(now)) {
                handler.post(uploadTask);
            }
        }
    }

    /**
     * 记录异常
     */
    public void handleException(final Thread thread, final Throwable ex, final Map<Thread, StackTraceElement[]> traces, long now) {
        try {
            final Throwable rootCause = rootCause(ex);
            String trace = formatStackTrace(ex, rootCause);
            // The trace is logged even when collection is off; only storing the event depends on
            // the flag.
            Logger.error(TAG, "in uncaughtException, thread name is " + thread.getName() + ", ex is " + trace);

            if (SogouPlus.willCollectException()) {
                // ID由根异常类名和栈顶组成
                String id = String.format("%s: %s", rootCause.getClass().getName(), topFrame(rootCause));
                ExceptionEvent exData = new ExceptionEvent();
                exData.id = id;
                exData.name = rootCause.toString();
                // Formatted as the process name, "#", then the thread name.
                exData.thread = String.format("%s#%s", AppInfo.getProcessName(Process.myPid()), thread.getName());
                exData.traces = buildTraces(thread, trace, traces);
                exData.device = buildDeviceInfo();
                exData.logcat = collectLogcat();
                exData.ts = now;
                exData.appVer = AppInfo.getDeviceInfo(context).getAppVer();
                exceptionStore.saveException(exData);
            }
        } catch (Exception e) {
            Throwable rootCause = rootCause(e);
            String trace = formatStackTrace(e, rootCause);
            Logger.error(TAG, "in uncaughtException, thread name is " + Thread.currentThread().getName() + ", ex is " + trace);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(thread, ex, Thread.getAllStackTraces(), System.currentTimeMillis());
        // Skipped when there is no previous handler, or when that handler has become the default
        // again.
        if (previousHandler != null && previousHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

}
