/*
 * Serves as a base class to pass to FFmpeg.execute; since every body is empty, the run goes the
 * same way whether or not a callback is overridden.
 */
package com.evrovan.teemo.r1.libffmpeg;

/**
 * Callbacks of one FFmpeg.execute run, all on the main thread and all no-ops here: override the
 * ones you need. Order: onStart, onProgress for each output line, onSuccess or onFailure with
 * the whole output, onFinish.
 */
public class ExecuteBinaryResponseHandler implements FFmpegExecuteResponseHandler {

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onProgress(String message) {
    }

    @Override
    public void onFailure(String message) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
