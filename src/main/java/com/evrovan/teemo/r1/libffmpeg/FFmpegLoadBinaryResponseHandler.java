/*
 * Callbacks reporting whether loading the FFmpeg binary succeeded or failed.
 */
package com.evrovan.teemo.r1.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {
    void onFailure();
    void onSuccess();
}
