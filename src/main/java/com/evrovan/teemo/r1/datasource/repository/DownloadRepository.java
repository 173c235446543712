/*
 * Fetches a remote file through DownloadRemoteSource and saves the streamed body to a local path.
 * A caller subscribes to downloadUrl, then passes the emitted ResponseBody to
 * writeResponseBodyToDisk, which blocks while the body streams in from the network. One shared
 * instance holds the single remote source.
 */
package com.evrovan.teemo.r1.datasource.repository;

import com.evrovan.teemo.r1.datasource.source.remote.DownloadRemoteSource;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import rx.Observable;

/**
 * Downloads files and writes them to local storage.
 */
public class DownloadRepository {

    private static final String TAG = DownloadRepository.class.getSimpleName();

    /**
     * Created lazily by getInstance on its first call; every later caller gets the same object and
     * so the same remote source.
     */
    private static DownloadRepository INSTANCE;

    private DownloadRemoteSource mRemote;

    public static DownloadRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DownloadRepository();
        }
        return INSTANCE;
    }

    private DownloadRepository() {
        mRemote = new DownloadRemoteSource();
    }

    /**
     * The body is streamed: write it with writeResponseBodyToDisk.
     */
    public Observable<ResponseBody> downloadUrl(String fileUrl, String localPath) {
        // localPath is only handed through to the remote source; nothing is written to disk here.
        return mRemote.downloadUrl(fileUrl, localPath);
    }

    /**
     * Writes the whole body to path, creating its folder if needed, and closes the body. Returns
     * false when the file could not be written.
     */
    public boolean writeResponseBodyToDisk(String path, ResponseBody body) {
        File file = new File(path);
        File dir = file.getParentFile();
        // The result of mkdirs is not checked: if the folder cannot be made, FileOutputStream
        // throws and the method returns false.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Copies in chunks of at most 4096 bytes, so memory stays flat whatever the file size;
            // a 10000-byte body takes at least three reads before read returns -1.
            byte[] buffer = new byte[4096];
            inputStream = body.byteStream();
            outputStream = new FileOutputStream(file);
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "writeResponseBodyToDisk failed: " + path, e);
            return false;
        } finally {
            // Runs on success and failure alike. A failed close is swallowed so it cannot replace
            // the return value, and the body is always closed to release its connection.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            body.close();
        }
    }

    /**
     * Null is accepted because either stream may still be unset when an exception comes before it
     * was opened.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
