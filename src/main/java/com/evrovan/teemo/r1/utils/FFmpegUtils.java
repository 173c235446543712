/*
 * Re-encodes a video with ffmpeg to H.264 at 28.97 fps, copying the audio. When both sides exceed
 * 320 pixels, it scales the video so the longer side is 320. compress reads the source size
 * through MediaMetadataRetriever, builds the argument list and hands it to the shared FFmpeg
 * instance, which reports to the caller's handler.
 */
package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.evrovan.teemo.r1.libffmpeg.ExecuteBinaryResponseHandler;
import com.evrovan.teemo.r1.libffmpeg.FFmpeg;
import com.evrovan.teemo.r1.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

public class FFmpegUtils {

    public static void compress(Context context, String inputFilePath, String outputFilePath, ExecuteBinaryResponseHandler binaryResponseHandler){
        String compressCommand = "";

        String resolution = "";
        int[] size = getVideoWH(inputFilePath);
        int width = size[0];
        int height = size[1];
        int w = width;
        int h = height;
        // Scaling applies only when both sides exceed 320. The -1 lets ffmpeg keep the aspect
        // ratio, so 1920x1080 becomes 320x180 and 1080x1920 becomes 180x320.
        if (width > 320 && height > 320) {
            if (height > width) {
                w = height * 320 / width;
                h = 320;
                resolution = "scale=-1:320";
            } else {
                w = 320;
                h = 320 * width / height;
                resolution = "scale=320:-1";
            }
        }
        if (w % 2 != 0) {
            w = w + 1;
        }
        if (h % 2 != 0) {
            h = h + 1;
        }

        compressCommand = "-y -i " + inputFilePath
                + " -c:v libx264 -preset:v ultrafast -r 28.97 -vf " + resolution
                + " -c:a copy " + outputFilePath;
        // Arguments are split on single spaces, so both file paths must contain no spaces.
        String[] command = compressCommand.split(" ");

        execFFmpegBinary(context, command, binaryResponseHandler);
    }

    private static void execFFmpegBinary(final Context context, String[] command, final ExecuteBinaryResponseHandler binaryResponseHandler) {
        FFmpeg ffmpeg = FFmpeg.getInstance(context);
        try {
            // If another command is already running, the exception is only printed and the handler
            // receives nothing from this call.
            ffmpeg.execute(command, binaryResponseHandler);
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    private static int[] getVideoWH(String fileName) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        int[] wh = new int[2];
        try {
            mmr.setDataSource(fileName);
            // A missing value makes Integer.valueOf throw, which is caught below. The method then
            // returns {0,0}, and compress skips scaling.
            wh[0] =  Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            wh[1] =  Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Release runs on every path, including after a failed setDataSource.
            try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return wh;
    }
}
