/*
 * Writes log lines to r1.log from a single background thread. The public print, printLine and
 * setPrintBr methods only post a message to a Handler on that thread, so callers do no file IO
 * themselves and entries are written in the order posted. The handler dispatches each message to a
 * do* method. Each of those skips the write when external storage reports no free space or the
 * logger cannot be created. The logger itself is built lazily on the first write.
 */
package com.evrovan.teemo.r1.log;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.evrovan.teemo.r1.log.custom_logger.logger.DailyRollingFileLogger;
import com.evrovan.teemo.r1.utils.Utils;

import java.io.File;

public class R1LogWorker {
    public static R1LogWorker instance;
    private static String TAG = R1LogWorker.class.getSimpleName();
    public static final String LOG_FILE_DIR = Environment.getExternalStorageDirectory() + File.separator + "R1" + File.separator + "log" + File.separator;
    public static final String TAG_TEST = "TM_Log";
    /**
     * Message codes that handleMessage switches on; any other code is ignored.
     */
    private final int PrintNormalLog = 111;
    private final int PrintLine = 112;
    private final int PrintBr = 113;
    private Handler mHandler;
    private DailyRollingFileLogger logger = null;

    /**
     * Double-checked creation; the first call also runs the constructor, which starts the worker
     * thread.
     */
    public static R1LogWorker getInstance() {
        if (instance == null) {
            synchronized (R1LogWorker.class) {
                if (instance == null) {
                    instance = new R1LogWorker();
                }
            }
        }
        return instance;
    }

    /**
     * The text travels in msg.obj and is cast back to String in handleMessage.
     */
    public void print(int level, String info) {
        Message msg = mHandler.obtainMessage(PrintNormalLog);
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    public void printLine() {
        Message msg = mHandler.obtainMessage(PrintLine);
        mHandler.sendMessage(msg);
    }

    public void setPrintBr() {
        Message msg = mHandler.obtainMessage(PrintBr);
        mHandler.sendMessage(msg);
    }


    private R1LogWorker() {
        // The thread is started before getLooper() so the Handler can bind to its looper and run
        // every message on it.
        HandlerThread t = new HandlerThread("R1LogWorkThead");
        t.start();
        mHandler = new Handler(t.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case PrintNormalLog:
                        String logStr = (String) msg.obj;
                        doLog(logStr);
                        break;
                    case PrintLine:
                        doPrintLine();
                        break;
                    case PrintBr:
                        doPrintBr();
                        break;
                    default:
                        break;
                }
            }
        };


    }

    public void doLog(String info) {

        // When getSDAvailableSize() reports zero or less, the entry is dropped without error.
        if (Utils.getSDAvailableSize() > 0 && getLogger() != null) {

            getLogger().log("", info);
        }
    }

    public void doPrintLine() {

        if (Utils.getSDAvailableSize() > 0 && getLogger() != null) {

            getLogger().printLine();
        }


    }

    public void doPrintBr() {

        if (Utils.getSDAvailableSize() > 0 && getLogger() != null) {

            getLogger().printBr();
        }
    }

    /**
     * Creates the logger on first use; a failed creation returns null and leaves the field null,
     * so the next write tries again.
     */
    public DailyRollingFileLogger getLogger() {
        if (logger == null) {

            synchronized (DailyRollingFileLogger.class) {

                if (logger == null) {

                    String logfileName = LOG_FILE_DIR + "r1.log";
                    Log.d("TM_Log_TAG_Logger", "logger was null ,now create DailyRollingFileAppender - logfileName:" + logfileName);
                    try {
                          // Built with the file path and a year-month-day date pattern, then
                          // buffered IO is switched off before the logger is used.
                          logger = new DailyRollingFileLogger(logfileName, ".yyyyMMdd");
                        logger.setBufferedIO(false);
                    } catch (Exception e) {
                        Log.d("TM_Log_TAG_Logger", "logger was null ,now create DailyRollingFileAppender - logfileName:" + logfileName + ",Exception:" + e.getLocalizedMessage());
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return logger;
    }

}
