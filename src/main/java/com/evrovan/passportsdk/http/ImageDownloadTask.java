/*
 * Fetches one image on a new thread per start call, retrying failed downloads, and posts either
 * the decoded bitmap or the error text given to the constructor to the listener on the main
 * thread. download turns every failure into null, start calls it until a bitmap arrives or the
 * attempts run out, and deliver then picks onSuccess or onFail. Each start makes its own thread,
 * so calling it twice downloads twice.
 */
package com.evrovan.passportsdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.evrovan.passportsdk.util.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image (e.g. a captcha) on a background thread and reports the bitmap, or the
 * given error message, to the listener on the main thread.
 */
public class ImageDownloadTask {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String mUrl;
    private final ImageDownloaderListener mListener;
    private final String mErrMsg;

    public ImageDownloadTask(String url, ImageDownloaderListener listener, String errMsg) {
        mUrl = url;
        mListener = listener;
        mErrMsg = errMsg;
    }

    /**
     * @param retryTimes how many more times to try when a download fails
     */
    public void start(final int retryTimes) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // At most retryTimes + 1 attempts; e.g. 1 allows one retry. A negative value skips
                // the download and reports the failure straight away.
                for (int attempt = 0; attempt <= retryTimes && bitmap == null; attempt++) {
                    bitmap = download();
                }
                deliver(bitmap);
            }
        }, "ImageDownloadTask").start();
    }

    private Bitmap download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            conn.setUseCaches(false);
            // Any code other than 200 returns null and so leads to another attempt.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e("ImageDownloadTask", "[download] url=" + mUrl + ", http " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode as an image, which also
                // counts as a failed attempt.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.e("ImageDownloadTask", "[download] url=" + mUrl + ", error=" + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void deliver(final Bitmap bitmap) {
        if (mListener == null) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    mListener.onSuccess(bitmap);
                } else {
                    mListener.onFail(mErrMsg);
                }
            }
        });
    }
}
