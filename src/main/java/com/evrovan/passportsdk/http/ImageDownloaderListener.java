/*
 * Callback pair for one image download: each start calls exactly one of the two methods, never
 * both.
 */
package com.evrovan.passportsdk.http;

import android.graphics.Bitmap;

/**
 * Result of an ImageDownloadTask, delivered on the main thread.
 */
public interface ImageDownloaderListener {

    void onSuccess(Bitmap bitmap);

    void onFail(String errMsg);
}
