/*
 * Serves as a base class to pass to FFmpeg.loadBinary; since every body is empty, only overridden
 * callbacks have any effect.
 */
package com.evrovan.teemo.r1.libffmpeg;

/**
 * Callbacks of FFmpeg.loadBinary, all no-ops here: override the ones you need. Order: onStart,
 * onSuccess or onFailure, onFinish.
 */
public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {

    @Override
    public void onFailure() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}
