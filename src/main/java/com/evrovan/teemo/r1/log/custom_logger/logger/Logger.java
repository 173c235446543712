/*
 * Contract for the loggers here: write single lines or batches, flush and close; TAG_Logger is the
 * suffix on their tags.
 */
package com.evrovan.teemo.r1.log.custom_logger.logger;

import java.util.List;

public interface Logger {

    public static final String TAG_Logger = "_TAG_Logger";


    void flush();
    void close();
    void log(String tag , String msg);
    void append(String log);
    void append(List<String> list);
}
