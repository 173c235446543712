/*
 * Keeps exception events on disk until they are taken for upload. saveException writes each event
 * to its own file as soon as it is called. loadExceptions lists those files in name order, parses
 * up to max of them, deletes every file it visits and returns the parsed events. Both methods are
 * synchronized on the store, so the sequence counter and the directory listing are never used by
 * two threads at once.
 */
package com.evrovan.plus.report;

import android.content.Context;

import com.evrovan.plus.model.event.ExceptionEvent;
import com.evrovan.plus.util.FileUtil;
import com.evrovan.plus.util.JsonUtil;
import com.evrovan.plus.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Recorded exceptions waiting for upload, one JSON file each in files/sogouplus_ex, written at
 * once so a crash that ends the process is not lost.
 */
class ExceptionStore {
    private static final String TAG = ExceptionStore.class.getCanonicalName();
    private static final String PREFIX = "ex_";

    private final File dir;
    /**
     * Counter appended to each file name so two events with the same timestamp get different
     * files; it starts at 0 in every new process.
     */
    private int sequence;
    private final FilenameFilter filter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.startsWith(PREFIX);
        }
    };

    ExceptionStore(Context context) {
        dir = new File(context.getFilesDir(), "sogouplus_ex");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    synchronized void saveException(ExceptionEvent event) {
        long ts = event.ts != null ? event.ts : System.currentTimeMillis();
        // The name is the prefix, the timestamp padded to 13 digits and the counter, so ts 1234
        // with counter 0 gives ex_0000000001234_0.json; the zero padding lets a plain name sort
        // follow the timestamp.
        File file = new File(dir, String.format(Locale.US, "%s%013d_%d.json", PREFIX, ts, sequence++));
        try {
            FileUtil.write(file, JsonUtil.toJson(event).getBytes("UTF-8"));
        } catch (Exception ex) {
            // A failed write is only logged, so that event is not kept.
            Logger.logException(TAG, "error save exception " + file.getAbsolutePath(), ex);
        }
    }

    /**
     * Takes the oldest max exceptions out of the store; unreadable files are dropped.
     */
    synchronized List<ExceptionEvent> loadExceptions(int max) {
        List<ExceptionEvent> events = new ArrayList<ExceptionEvent>();
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return events;
        }
        // File ordering compares paths, and the padded timestamp in each name turns that into
        // oldest-first order.
        Arrays.sort(files);
        for (int i = 0; i < files.length && events.size() < max; i++) {
            File file = files[i];
            try {
                ExceptionEvent event = JsonUtil.fromJson(new String(FileUtil.read(file), "UTF-8"), ExceptionEvent.class);
                if (event != null) {
                    events.add(event);
                }
            } catch (Exception ex) {
                Logger.logException(TAG, "error read exception " + file.getAbsolutePath(), ex);
            }
            // The file is deleted whether it parsed, parsed to null or threw, so a bad file is
            // never retried; files beyond max are not visited and wait for the next call.
            file.delete();
        }
        return events;
    }
}
