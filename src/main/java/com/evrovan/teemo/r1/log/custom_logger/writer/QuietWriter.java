/*
 * Only the single-string write and flush are overridden. The char-array, int and offset write
 * methods inherited from FilterWriter still pass straight through and can still throw.
 */
package com.evrovan.teemo.r1.log.custom_logger.writer;

import android.util.Log;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Wraps a Writer so that a failed write or flush is only reported to logcat instead of thrown,
 * like log4j's QuietWriter: a logger must never break the code that logs. close() still throws,
 * so the owner learns when releasing the file fails.
 */
public class QuietWriter extends FilterWriter {

    private static final String TAG = QuietWriter.class.getSimpleName();

    public QuietWriter(Writer writer) {
        super(writer);
    }

    @Override
    public void write(String string) {
        // A null string is dropped without a log entry.
        if (string != null) {
            try {
                out.write(string);
            } catch (IOException e) {
                // The failed text goes into the logcat message, so a long entry appears there in
                // full.
                Log.e(TAG, "Failed to write [" + string + "].", e);
            }
        }
    }

    @Override
    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "Failed to flush writer.", e);
        }
    }
}
