/*
 * Keeps serialized event batches as files named sce_<millis>.dat in a directory under the app's
 * files dir, mirrored by an in-memory list that acts as a queue. save writes a file and appends
 * it, peekFirst returns the head without removing it, and release deletes the file and its entry.
 * Files left from an earlier run are picked up at construction.
 */
package com.evrovan.plus.report;

import android.content.Context;

import com.evrovan.plus.util.FileUtil;
import com.evrovan.plus.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EventFileCache {
    /**
     * Wraps one cache file; its bytes are read lazily from disk unless they were supplied at save
     * time.
     */
    public static class CachedFile {
        public File file;
        public byte[] data;

        public CachedFile(File file) {
            this.file = file;
        }

        public CachedFile(File file, byte[] data) {
            this.file = file;
            this.data = data;
        }

        public String getName() {
            return file != null ? file.getName() : "?";
        }

        public byte[] getData() {
            // A failed read is logged and null is returned; data stays null, so the next call
            // tries the file again.
            if (data == null) {
                try {
                    data = FileUtil.read(file);
                } catch (Exception ex) {
                    Logger.logException(TAG, "error read file " + file.getAbsolutePath(), ex);
                }
            }
            return data;
        }

        /**
         * Equality is by absolute path, which lets release remove the entry for the same file even
         * when given a different instance.
         */
        public boolean equals(Object object) {
            if (object instanceof CachedFile) {
                CachedFile cf = (CachedFile) object;
                return file.getAbsolutePath().equals(cf.file.getAbsolutePath());
            }
            return super.equals(object);
        }
    }

    private static final String TAG = EventFileCache.class.getCanonicalName();

    private File cacheDir;
    private FilenameFilter fileFilter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
            return name.startsWith("sce_");
        }
    };

    private List<CachedFile> cachedFiles;

    public EventFileCache(Context context, String dirName) {
        // mkdir creates only the last directory level, which is enough because getFilesDir is the
        // parent.
        cacheDir = new File(context.getFilesDir(), dirName);
        if (!cacheDir.exists() || !cacheDir.isDirectory()) {
            cacheDir.mkdir();
        }
        cachedFiles = loadCachedFiles();
    }

    private List<CachedFile> loadCachedFiles() {
        List<CachedFile> caches = new ArrayList<CachedFile>();
        File[] files = cacheDir.listFiles(fileFilter);
        if (files != null && files.length > 0) {
            for (File file : files) {
                caches.add(new CachedFile(file));
            }
            // At most 10 files are kept: entries are deleted from the front, in the order
            // listFiles returned them, until 10 remain.
            while (caches.size() > 10) {
                caches.get(0).file.delete();
                caches.remove(0);
            }
        }
        Logger.debug(TAG, "load " + caches.size() + " cached event files");
        return caches;
    }

    public CachedFile peekFirst() {
        return cachedFiles.isEmpty() ? null : cachedFiles.get(0);
    }

    public void release(CachedFile cachedFile) {
        cachedFile.file.delete();
        cachedFiles.remove(cachedFile);
        Logger.debug(TAG, "release event " + cachedFile.file.getName() + ", cached:" + cachedFiles.size());
    }

    public boolean save(byte[] data) {
        // Nothing to store counts as success, and no file is written.
        if (data == null || data.length == 0) {
            return true;
        }
        // The sce_ prefix matches fileFilter, so a file saved now is reloaded by loadCachedFiles
        // at the next construction.
        String fileName = String.format(Locale.US, "%s%d.dat", "sce_", System.currentTimeMillis());
        File file = new File(cacheDir, fileName);
        try {
            FileUtil.write(file, data);
        } catch (Exception ex) {
            Logger.logException(TAG, "error save file " + file.getAbsolutePath(), ex);
            return false;
        }

        // The bytes stay in memory so getData does not reread the file just written; a failed
        // write adds no entry.
        cachedFiles.add(new CachedFile(file, data));
        Logger.debug(TAG, "save event to " + fileName + ", total cache count: " + cachedFiles.size());
        return true;
    }
}
