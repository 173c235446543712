/*
 * Callback for transferred amount against total, plus a completion flag.
 */
package com.evrovan.teemo.r1.http.progresslistener;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
