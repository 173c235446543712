/*
 * Checked exception carrying a message, for an FFmpeg command already running.
 */
package com.evrovan.teemo.r1.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String msg) {
        super(msg);
    }
}
