/*
 * Reads a whole file into memory or replaces a file's content; the stream is closed on every path
 * and IOExceptions pass on to the caller.
 */
package com.evrovan.plus.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Whole-file reads and writes.
 */
public class FileUtil {

    public static byte[] read(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            // The output buffer starts at the file's length, so a file that does not grow while it
            // is read needs no regrowth.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Replaces the file's content with data.
     */
    public static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
            // sync forces the bytes to the storage device before close, so the data outlasts the
            // process or device stopping right after.
            out.getFD().sync();
        } finally {
            out.close();
        }
    }
}
