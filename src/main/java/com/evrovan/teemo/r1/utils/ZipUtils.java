package com.evrovan.teemo.r1.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final String TAG = ZipUtils.class.getSimpleName();

    /**
     * Zips the file or folder at path into path + ".zip" beside it, replacing an older zip. A
     * folder's entries are stored relative to the folder. Returns the zip, or null on failure.
     */
    public static File zip(String path) {
        File source = new File(path);
        if (!source.exists()) {
            return null;
        }
        File zipFile = new File(source.getPath() + ".zip");
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            if (source.isDirectory()) {
                File[] children = source.listFiles();
                if (children != null) {
                    for (File child : children) {
                        addEntry(out, child, child.getName());
                    }
                }
            } else {
                addEntry(out, source, source.getName());
            }
            out.close();
            out = null;
            return zipFile;
        } catch (IOException e) {
            LogUtils.e(TAG, "zip " + path + " failed: " + e.getMessage(), e);
            return null;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntry(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }
}
