/*
 * Writes log lines to one active file and, before each write, renames that file to a dated name
 * and reopens a fresh one when TimestampUtils.isYeaterday returns 0 for its last-modified time.
 * activateOptions must run first: it builds the SimpleDateFormat that rollOver uses, does the same
 * rename check, then opens the writer through FileLogger. After each single-message append,
 * deleteByOverdue runs at most once an hour. It deletes files in R1LogWorker.LOG_FILE_DIR older
 * than ten days and, when free storage is under 10 MB, also the oldest remaining file.
 */
package com.evrovan.teemo.r1.log.custom_logger.logger;

import com.evrovan.teemo.r1.log.R1LogWorker;
import com.evrovan.teemo.r1.utils.FileUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 根据时间来对文件滚动
 *
 */
public class DailyRollingFileLogger extends FileLogger {
    private static final String TAG = DailyRollingFileLogger.class.getSimpleName();

    private static final long KEEP_FREE_STORE = 10;//字段：sd卡剩余可用存储空间,单位：mb

    /**
     * Computed in int arithmetic: 10 * 24 * 3600 * 1000 = 864,000,000 ms, which is below the int
     * limit, so it does not overflow before widening to long.
     */
    private static final long KEEP_DAY_NUMBERS = 10 * 24 * 3600 * 1000;//字段：日志文件保存天数  10天，单位：ms
    /**
     * Static, so all instances share one hourly throttle; it is set at class load, so the first
     * cleanup waits an hour from then.
     */
    private static long mLastTimeCheck = System.currentTimeMillis();

    private String datePattern = "'.'yyyyMMdd";
    /**
     * Built only in activateOptions; rollOver uses it, so activateOptions must have run with a
     * non-null pattern before any append.
     */
    SimpleDateFormat sdf;

    public DailyRollingFileLogger() {
    }

    /**
     * The chained FileLogger constructors give append mode, buffering on and a 1024-char buffer;
     * the log call before activation reaches only the Android log, because no writer exists yet.
     */
    public DailyRollingFileLogger(String _filename, String _datePattern) throws IOException {
        super(_filename, true);

        Log_d(TAG + TAG_Logger, "构造方法 - filename:" + _filename + ",datePattern:" + _datePattern);
        this.datePattern = _datePattern;

        activateOptions();

    }

    @Override
    public void activateOptions() {
        if (datePattern != null && fileName != null) {
            sdf = new SimpleDateFormat(datePattern);

            File file = new File(fileName);
            // An existing file that passes the same check as in rollOver is moved aside before the
            // writer opens it. For example, with the default pattern app.log becomes app.log
            // followed by a dot and eight date digits.
            if (file.exists()&&TimestampUtils.isYeaterday(new Date(file.lastModified()),null)==0) {
                //同日期旧文件应该命名为"file.log"+date 此处将旧文件切换下名称
                String  targetFilename = fileName + sdf.format(new Date(file.lastModified()));
                Log_d(TAG + TAG_Logger, "activateOptions -renameFile  - from: " + fileName + ",targetFilename:" + targetFilename );
                renameFile(fileName, targetFilename);
            }
        } else {
            Log_d(TAG + TAG_Logger, "Either File or DatePattern options are not set for appender ["
                    + fileName + "].");
        }

        super.activateOptions();
    }


    /*** 重命名文件 并把文件移到目标位置*/
    void renameFile(String scr, String target) {
        Log_d(TAG + TAG_Logger, "renameFile  -  rename [" + scr + "] to [" + target	+ "].");
        try {
            File targetFile = new File(target);
            // On a name clash, tries target.1, target.2 and so on until a name is free, so earlier
            // rolled files are not overwritten.
            if (targetFile.exists()) {
                int i = 0;
                while (targetFile.exists()) {
                    i++;
                    targetFile = new File(target + "." + i);
                }
            }
            File scrFile = new File(scr);
            // A failed rename is only logged; rollOver then reopens the same name in append mode,
            // so the old content stays in the active file.
            boolean result = scrFile.renameTo(targetFile);
            if (result) {
                Log_d(TAG + TAG_Logger, "moveFile: " + scr + " ->>> " + target);
            } else {
                Log_d(TAG + TAG_Logger, "Failed to rename [" + scr + "] to [" + target + "].");
            }
        }catch (Exception e){
            Log_d(TAG + TAG_Logger,"renameFile" + e.getLocalizedMessage());
        }
    }

    void rollOver() throws IOException {
        if (datePattern == null) {
            Log_d(TAG + TAG_Logger, "datePattern is null" );
            return;
        }

        File file = new File(fileName);
        //新文件应该命名为"file.log"+date
        if (file.exists()&&TimestampUtils.isYeaterday(new Date(file.lastModified()),null)==0) {
            //同日期旧文件应该命名为"file.log"+date
            String  targetFilename = fileName + sdf.format(new Date(file.lastModified()));
            Log_d(TAG + TAG_Logger, "rollOver -renameFile  - from: " + fileName + ",targetFilename:" + targetFilename );
            // Closes the current writer, which writes its footer, before the rename, so the file
            // is not held open while it is moved.
            resetWriter();
            renameFile(fileName, targetFilename);

            try {
                // This will also close the file. This is OK since multiple
                // close operations are safe.
                initFile(fileName, true,bufferedIO,bufferSize);
            } catch (IOException ioe) {
                Log_d(TAG + TAG_Logger, "rollOver initFile("+fileName+", true) exception:" + ioe.getLocalizedMessage()  );
            }
        }


    }

    @Override
    protected void doAppend(String msg) {

        try {
            // Rolling comes first so the message lands in the new file; a failure is logged and
            // the write still goes ahead.
            rollOver();
        } catch (IOException ioe) {
            if (ioe instanceof InterruptedIOException) {
                Thread.currentThread().interrupt();
                Log_d(TAG + TAG_Logger, "rollOver() failed - InterruptedIOException:" + ioe.getLocalizedMessage()  );
            } else {
                Log_d(TAG + TAG_Logger, "rollOver() failed exception:" + ioe.getLocalizedMessage()  );
            }
        }

        try {
            super.doAppend(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log_d(TAG + TAG_Logger, "rollOver() - doAppend exception:" + e.getLocalizedMessage()  );
        }

        // Runs after the write and returns early unless an hour has passed since the last check.
        deleteByOverdue();
    }

    @Override
    protected void doAppend(List<String> list) {

        try {
            rollOver();
        } catch (IOException ioe) {
            if (ioe instanceof InterruptedIOException) {
                Thread.currentThread().interrupt();
                Log_d(TAG + TAG_Logger, "rollOver() failed !!! - InterruptedIOException:" + ioe.getLocalizedMessage()  );
            } else {
                Log_d(TAG + TAG_Logger, "rollOver() failed !!! - exception:" + ioe.getLocalizedMessage()  );
            }
        }

        try {
            super.doAppend(list);
        } catch (Exception e) {
            e.printStackTrace();
            Log_d(TAG + TAG_Logger, "rollOver() - doAppendList exception:" + e.getLocalizedMessage()  );
        }

    }

    private synchronized boolean deleteByOverdue() {
        boolean isSDCardOk = false;//是否已到sdcard检测时间

        // Throttle: 1 * 60 * 60 * 1000 = 3,600,000 ms, one hour.
        if ((System.currentTimeMillis() - mLastTimeCheck) > (1 * 60 * 60 * 1000)) {
            isSDCardOk = true;
        }


        if (!isSDCardOk) {
            return false;
        }

        mLastTimeCheck = System.currentTimeMillis();

        long thresholdTime2Keep = System.currentTimeMillis() - KEEP_DAY_NUMBERS;
        File logdir = new File(R1LogWorker.LOG_FILE_DIR);

        if (logdir.exists() && logdir.isDirectory()) {
            //删除过期日志
            for (File f : logdir.listFiles()) {

                // Skips an entry whose bare name equals fileName; every other entry in the
                // directory, whatever its name, is a deletion candidate.
                if (f.getName().equals(fileName))
                    continue;

                if (f.lastModified() < thresholdTime2Keep) {
                    if (f.exists()) {
                        Log_d(TAG + TAG_Logger, "deleteByOverdue - overdue delete f:" + f.getName() +",lastModifyed:" + TimestampUtils.getDetailDateTime(f.lastModified()) + "(" + f.lastModified() + "),levelTime:" + TimestampUtils.getDetailDateTime(thresholdTime2Keep) );
                        f.delete();
                    }
                }
            }


            //如果剩余空间(MB)小于 KEEP_FREE_STORE，则先删除最旧日志
            if (FileUtils.getSDAvailableSize()/1024/1024 < KEEP_FREE_STORE) {
                List<File> logFileList = Arrays.asList(logdir.listFiles());
                // 给文件排序
                Collections.sort(logFileList, new Comparator<File>() {
                    @Override
                    public int compare(final File f1, final File f2) {
                        long t1 = f1.lastModified();
                        long t2 = f2.lastModified();
                        return t1 > t2 ? 1 : (t1 < t2 ? -1 : 0);
                    }
                });

                if (logFileList != null && logFileList.size() > 0) {
                    File needDelFile = logFileList.get(0);
                    if (needDelFile != null && needDelFile.exists() ) {
                        Log_d(TAG + TAG_Logger, "deleteByOverdue SDCardSize Limited:" + needDelFile.getName());
                        return needDelFile.delete();
                    }
                }
            }
        }

        // The method returns false only when throttled or when the size-based delete fails;
        // otherwise it returns true.
        return true;
    }

    public void setDatePattern(String pattern) {
        // Takes effect on the next activateOptions, since the formatter is built there.
        this.datePattern = pattern;
    }

    public String getDatePattern() {
        return datePattern;
    }

}
