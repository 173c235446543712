/*
 * Writes log lines to a character Writer wrapped in a QuietWriter, adding a newline to each line.
 * setWriter closes any current writer, which writes a footer, then installs the new one and writes
 * a start header; close does the same footer-then-close. Log_d sends diagnostics to the Android
 * verbose log and also, timestamped, into the same writer, so they interleave with log lines.
 */
package com.evrovan.teemo.r1.log.custom_logger.logger;

import android.util.Log;

import com.evrovan.teemo.r1.log.custom_logger.writer.QuietWriter;
import com.evrovan.teemo.r1.utils.StringUtils;
import com.evrovan.teemo.r1.utils.TimestampUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
 * 按字符写文件，注意不是按字节
 */
public class WriterLogger implements Logger {
    private static final String TAG = WriterLogger.class.getSimpleName();

    /**
     * When true, each append flushes at once; FileLogger clears it for buffered files.
     */
    protected boolean immediateFlush = true;
    protected String encoding;
    /**
     * Null until setWriter and again after closeWriter; the append paths use it without a null
     * check, so a writer must be set first.
     */
    protected QuietWriter qw;


    public WriterLogger() {
    }

    public WriterLogger(Writer writer) {
        setWriter(writer);

    }

    public WriterLogger(OutputStream os) {
        this(new OutputStreamWriter(os));
    }

    @Override
    public void flush() {
        if (qw != null) {
            try {
                qw.flush();
            } catch (Exception e) {
                Log_d(TAG + TAG_Logger, "flush IOException:" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    synchronized
    public void close() {
        // The footer comes first because closeWriter sets qw to null, and writeFooter writes
        // nothing without it.
        writeFooter();
        closeWriter();
    }

    synchronized
    public void setWriter(Writer writer) {

        //先关闭！！
        resetWriter();

        this.qw = new QuietWriter(writer);
        writeHeader();
    }

    protected
    void closeWriter() {
        if (qw != null) {
            try {
                qw.close();
            } catch (IOException e) {
                if (e instanceof InterruptedIOException) {
                    Thread.currentThread().interrupt();
                    Log_d(TAG + TAG_Logger, "closeWriter" + " InterruptedIOException:" + e.getLocalizedMessage());
                }
                Log_d(TAG + TAG_Logger, "closeWriter" + " IOException:" + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }
        // Cleared even when close fails, so later Log_d calls skip the file and a new writer can
        // be set.
        qw = null;
    }

    @Override
    public void log(String tag ,  String message){
        // The tag is not written; only the message is appended.
        append(message);
    }

    @Override
    public void append(String message) {
        doAppend(message);
    }

    @Override
    public void append(List<String> list) {
        doAppend(list);
    }

    public void printLine() {
        log("", "--------------------------");
    }

    public void printBr() {
        // Writes "\n" plus the appended newline, giving two line breaks.
        log("", "\n");
    }

    protected void doAppend(String message) {
        if (message != null) {
            qw.write(message + "\n");
            if (shouldFlush()) {
                qw.flush();
            }
        }
    }

        /**
         * Null entries are skipped, and the batch is flushed once at the end instead of after each
         * line.
         */
        protected void doAppend(List<String> list) {
            if (list != null){
                for (String object : list) {
                    if (object != null) {
                        qw.write(object + "\n");
                }
            }

        }

        if (shouldFlush()) {
            qw.flush();
        }
    }

    protected
    void resetWriter() {
        // Just close: the footer is written and the writer dropped.
        close();
    }

    /**
     This method writes the layout's footer for those layouts that have
     one.
     */
    protected
    void writeFooter() {
        // Write the footer if there is one.
        String footer = "\n====================FOOTER==========================\n";
        if ((footer != null) && (qw != null)) {
            qw.write(footer);
        }
    }

    /**
     This method writes the layout's header for those layouts that have
     one.
     */
    protected
    void writeHeader() {

        // Write the header if there is one.
        String header = "\n====================START==========================\n";

        if ((header != null) && (qw != null)) {
            qw.write(header);
        }
    }

    public
    String getEncoding() {
        return encoding;
    }


    public
    void setEncoding(String value) {
        encoding = value;
    }

    protected
    boolean shouldFlush() {
        return immediateFlush;
    }

    public
    void setImmediateFlush(boolean value) {
        immediateFlush = value;
    }

    public
    boolean getImmediateFlush() {
        return immediateFlush;
    }


    //实际输出日志的地方 向文件输出 qw 为字符流缓冲区、 System.out 也为字符流
    public void Log_d(String tag, String log) {

        //标签log、内容格式
        Log.v(TAG + TAG_Logger, log);

        String msg = TimestampUtils.getDetailDateTime() + " " + tag + ":" + log + "\n";

        // Goes to the file only when a writer exists, so diagnostics logged before opening or
        // after closing stay in the Android log alone.
        if (qw != null && !StringUtils.isBlank(msg)) {
            qw.write(msg);
        }
    }
}
