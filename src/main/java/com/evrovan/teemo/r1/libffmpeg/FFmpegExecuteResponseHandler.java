/*
 * Callbacks for an FFmpeg command: success output, progress and failure.
 */
package com.evrovan.teemo.r1.libffmpeg;

public interface FFmpegExecuteResponseHandler extends ResponseHandler {
    void onSuccess(String output);
    void onProgress(String output);
    void onFailure(String output);
}
