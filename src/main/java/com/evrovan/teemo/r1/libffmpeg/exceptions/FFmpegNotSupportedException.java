/*
 * Checked exception carrying a message, for FFmpeg not being supported.
 */
package com.evrovan.teemo.r1.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String msg) {
        super(msg);
    }
}
