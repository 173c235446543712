/*
 * Points log4j output at r1.log in the R1/log folder on external storage. Everything logs at DEBUG
 * except org.apache loggers, which log only errors, and logcat output is turned off. The setters
 * take effect only when configure() runs at the end.
 */
package com.evrovan.teemo.r1.log;

import android.os.Environment;

import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.File;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;

public class R1LogConfig {


    public static String logPath = Environment.getExternalStorageDirectory() + File.separator + "R1" + File.separator + "log";
    private static final String TAG = R1LogConfig.class.getSimpleName();


    public static void configureCommon() {
        final LogConfigurator logConfigurator = new LogConfigurator();

        String fileName = logPath + File.separator + "r1.log";
        logConfigurator.setFileName(fileName);

        logConfigurator.setRootLevel(Level.DEBUG);

        logConfigurator.setLevel("org.apache", Level.ERROR);

        logConfigurator.setUseLogCatAppender(false);

        logConfigurator.configure();

        LogUtils.d(TAG, "R1LogConfig.configureCommon()");
    }
}
