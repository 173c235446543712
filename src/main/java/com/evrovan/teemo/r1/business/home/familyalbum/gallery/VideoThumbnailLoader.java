/*
 * Loads video thumbnails off the main thread and keeps them in a process-wide memory cache.
 * display starts a ThumbnailLoadTask on the shared AsyncTask pool. The task looks up a key built
 * from the file name, and on a miss first grabs a frame with MediaMetadataRetriever, then falls
 * back to ThumbnailUtils. It can also write the bitmap as a PNG to the app's external DCIM
 * directory, and finally hands the result to the ThumbnailListener on the main thread. All callers
 * share the singleton's cache and its last-set context.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sina.weibo.sdk.utils.LogUtil;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.utils.Files;
import com.evrovan.teemo.r1.utils.ImageUtil;
import com.evrovan.teemo.r1.utils.Utils;

import java.util.HashMap;

public class VideoThumbnailLoader {
    private static final String TAG = "VideoThumbnailLoader";

    /**
     * Eagerly created singleton; the private constructor means every caller shares one cache and
     * one mContext.
     */
    private static VideoThumbnailLoader ins = new VideoThumbnailLoader();

    /**
     * Plain HashMap read and written from pool threads while holding its own lock. Entries are never removed.
     */
    private HashMap<String, Bitmap> mMCache;

    /**
     * Overwritten by each ThumbnailLoadTask constructor and read by getVideoThumbnail for non-http
     * paths, so it holds the context of the most recently created task.
     */
    private Context mContext;

    public static VideoThumbnailLoader getIns(){
        return ins;
    }

    private VideoThumbnailLoader() {
        if (mMCache == null) {
            mMCache = new HashMap<>();
        }
    }

    /**
     * Each call starts its own task on the shared pool, so loads run concurrently. The ImageView
     * is not touched here; it is only passed back to the listener together with the bitmap.
     */
    public void display(String videopath, ImageView imageView, int width, int height, boolean cache, Context context,ThumbnailListener listener) {

        new ThumbnailLoadTask(videopath, imageView, width, height, listener, cache, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private ImageView iv;
        private boolean cache;
        private int width;
        private int height;
        private ThumbnailListener thumbnailListener;

        public ThumbnailLoadTask(String url, ImageView iv, int width, int height, ThumbnailListener listener, boolean isCache, Context context) {
            this.url = url;
            this.iv = iv;
            this.width = width;
            this.height = height;
            thumbnailListener = listener;
            cache = isCache;
            mContext = context;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap mThumbnail = null;
            // A null or empty url skips the cache, the extraction and the save, and the listener
            // receives null.
            if (!TextUtils.isEmpty(url)) {
                String key = getMemoryKey(url);
                synchronized (mMCache) {
                    mThumbnail = mMCache.get(key);
                }
                // A cached bitmap that has since been recycled is treated as a miss and is
                // replaced by a fresh extraction.
                if (mThumbnail == null || mThumbnail.isRecycled()) {
                    // The retriever path returns the frame at full size, while the MINI_KIND
                    // fallback is scaled to width×height, so the cached size depends on which path
                    // succeeded.
                    mThumbnail = getVideoThumbnail(width, height, 1, url);
                    if (mThumbnail == null) {
                        LogUtil.e(TAG, "public_thumbnail getVideoThumbnail fail");
                        mThumbnail = getVideoThumbnail(url, width, height, MediaStore.Video.Thumbnails.MINI_KIND);
                    }
                    if (mThumbnail != null) {
                        synchronized (mMCache) {
                            mMCache.put(key, mThumbnail);
                        }
                    }
                }

                // This also runs on a cache hit, so the PNG is rewritten on every cached display.
                // For "/x/clip.mp4" the name comes from Files.getFileName(url) plus ".png".
                if (cache && mThumbnail != null && Utils.getSDAvailableSize() > 0) {
                    ImageUtil.saveImages(MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + "/" + Files.getFileName(url) + ".png", mThumbnail);
                }
            }
            return mThumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread; the bitmap may be null when both extraction paths failed or
            // the url was empty.
            thumbnailListener.onThumbnailLoadCompleted(url, iv, bitmap);
        }
    }

    /**
     * OPTIONS_RECYCLE_INPUT recycles the intermediate thumbnail once the scaled copy has been
     * made, so only the returned bitmap stays usable.
     */
    private Bitmap getVideoThumbnail(String filePath, int width, int height, int kind) {
        return ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(filePath, kind), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

    }

    /**
     * The key is the text after the last '/', plus '_'. For example, "/sdcard/DCIM/a.mp4" becomes
     * "a.mp4_", and a path without '/' keeps the whole string. Videos with the same file name in
     * different folders therefore share one cache entry.
     */
    private String getMemoryKey(String url) {
        String key;
        int index = url.lastIndexOf("/");
        key = url.substring(index + 1, url.length()) + "_";
        return key;
    }

    /**
     * The name is cut at the last dot: "clip.mp4" becomes "clip" and "a.b.mp4" becomes "a.b". A
     * name with no dot, as well as null or empty input, is returned unchanged.
     */
    public String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    public Bitmap getVideoThumbnail(int width, int height, long timeMS, String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            // Remote http(s) paths use the header-map overload. Every other path is parsed as a
            // Uri and resolved through mContext.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && videoPath.startsWith("http")) {
                retriever.setDataSource(videoPath, new HashMap());
            } else {
                retriever.setDataSource(mContext, Uri.parse(videoPath));
            }
            String tm = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration makes parseLong throw NumberFormatException, a RuntimeException
            // that the catch below absorbs, so the method returns null.
            long time = Long.parseLong(tm) * 1000;

            // OPTION_CLOSEST asks for the frame nearest timeMS, which the platform reads as
            // microseconds; the loader passes 1, so this is a frame at the very start.
            bitmap = retriever.getFrameAtTime(timeMS,
                    MediaMetadataRetriever.OPTION_CLOSEST);

            LogUtil.e(TAG, "bitmap.getwidth===" + bitmap.getWidth() + ", bitmap.getheight===" + bitmap.getHeight());

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Release runs on success and on failure alike, so the native retriever is freed
                // whichever branch returned.
                retriever.release();
            } catch (Exception ex) {
                // Newer platforms declare IOException on release().
                ex.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Reads the same key as the loader but does not check isRecycled, so callers may get a
     * recycled bitmap or null.
     */
    public Bitmap getFromCache(String imgUrl) {
        Bitmap b = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            String key = getMemoryKey(imgUrl);
            synchronized (mMCache) {
                b = mMCache.get(key);
            }
        }
        return b;
    }

    public interface ThumbnailListener {
        void onThumbnailLoadCompleted(String url, ImageView iv, Bitmap b);
    }
}
