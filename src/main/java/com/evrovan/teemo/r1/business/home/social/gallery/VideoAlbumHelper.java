/*
 * Keeps one lazily created, lock-guarded instance whose getPlayTime reads a video's duration
 * through MediaMetadataRetriever.
 */
package com.evrovan.teemo.r1.business.home.social.gallery;

import android.media.MediaMetadataRetriever;

/**
 * Reads facts of the phone's videos for the publish screen.
 */
public class VideoAlbumHelper {
    private static VideoAlbumHelper instance;

    private VideoAlbumHelper() {
    }

    public static synchronized VideoAlbumHelper getHelper() {
        if (instance == null) {
            instance = new VideoAlbumHelper();
        }
        return instance;
    }

    /** Length of the video file at path in whole seconds, or 0 when it cannot be read. */
    public int getPlayTime(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is in milliseconds and is cut down to whole seconds, so
            // "61500" gives 61; a missing value gives 0.
            return duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                // Runs after success and failure alike, so every retriever is released, since each
                // one holds native resources.
                retriever.release();
            } catch (Exception e) {
                // Nothing left to free.
            }
        }
    }
}
