/*
 * Static helpers that load images into Fresco SimpleDraweeView widgets, from string or Uri
 * addresses, files, Android resource ids, resized or compressed requests, auto-playing animations,
 * or blur-postprocessed requests. initImageLoader must run before any show method, because Fresco
 * builders and the image pipeline need an initialized Fresco. Most overloads only build a source
 * Uri or an ImageRequest and delegate, so a few methods hold the real controller setup. Some
 * overloads pass the view's current controller as the old controller so Fresco can reuse it;
 * others build a fresh controller from the Uri alone.
 */
package com.evrovan.teemo.r1.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.DefaultExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig;
import com.facebook.imagepipeline.decoder.SimpleProgressiveJpegConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evrovan.teemo.r1.base.MyApplication;

import java.io.File;

import jp.wasabeef.fresco.processors.BlurPostprocessor;

public class SimpleDraweeViewUtils {

    public static String TAG = SimpleDraweeViewUtils.class.getSimpleName();

    /**
     * Base folder for the on-disk image cache on external storage, ending with a separator;
     * initImageLoader combines it with IMG_CACHE_NAME, so cached files go in a subfolder named
     * "image" under Teemo/common.
     */
    public static String IMG_CACHE_PATH = Environment.getExternalStorageDirectory().toString() + File.separator + "Teemo" + File.separator + "common" + File.separator;
    public static String IMG_CACHE_NAME = "image";
    /**
     * Assigned only in initImageLoader and handed to the pipeline config as its executor supplier.
     */
    private static DefaultExecutorSupplier supplier;

    /**
     * Used only by the String and resource-id blur overloads; the Uri overloads hard-code 5 and
     * 15, so changing this field does not affect them.
     */
    public static int defaultBlurRadius = 5;

    public static void show(SimpleDraweeView mImage, String url) {
        mImage.setImageURI(url);
    }

    public static void show(SimpleDraweeView mImage, Uri url) {
        mImage.setImageURI(url);
    }

    /**
     * When isCache is false, the Uri is evicted from Fresco's memory and disk caches before
     * loading, which forces a fresh fetch instead of a cached copy.
     */
    public static void show(SimpleDraweeView mImage, Uri url, boolean isCache) {
        if (isCache) {
            mImage.setImageURI(url);
        } else {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            imagePipeline.evictFromCache(url);
            mImage.setImageURI(url);
        }
    }

    /**
     * ResizeOptions asks the pipeline to decode the image near width x height rather than at full
     * size, which saves memory for large sources.
     */
    public static void show(SimpleDraweeView mImage,Uri url,int width,int height) {
        // 定义处理图片的参数  
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(url)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(mImage.getController())
                .setImageRequest(request)
                .build();
        mImage.setController(controller);
    }

    /**
     * Builds a Uri with the "res" scheme and the resource id as its path, which Fresco resolves to
     * a local app resource.
     */
    public static void show(SimpleDraweeView mImage,int imgResId){
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(imgResId))
                .build();
        mImage.setImageURI(uri);
    }

    public static void show(SimpleDraweeView mImage, File file) {
        Uri uri = Uri.fromFile(file);
        mImage.setImageURI(uri);
    }

    /**
     * All three GIF overloads delegate with a null listener and auto-play set to true, so an
     * animated image starts playing as soon as it is attached.
     */
    public static void showGif(SimpleDraweeView mImage, String url) {
        SimpleDraweeViewUtils.show(mImage, url, null, true);
    }
    public static void showGif(SimpleDraweeView mImage, int imgResId) {
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(imgResId))
                .build();
        SimpleDraweeViewUtils.show(mImage, uri, null, true);
    }
    public static void showGif(SimpleDraweeView mImage, Uri uri){
        SimpleDraweeViewUtils.show(mImage, uri, null, true);
    }

    /**
     * No old controller is passed here, so a new controller always replaces the view's current
     * one; a null listener means no load callbacks.
     */
    public static void show(SimpleDraweeView mImage, String url, ControllerListener listener, boolean aniamte) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setControllerListener(listener)
                .setAutoPlayAnimations(aniamte)
                .build();
        mImage.setController(controller);
    }

    public static void show(SimpleDraweeView mImage, Uri url, ControllerListener listener, boolean aniamte) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setControllerListener(listener)
                .setAutoPlayAnimations(aniamte)
                .build();
        mImage.setController(controller);
    }

    public static void showBlur(SimpleDraweeView mImage, final String url) {
        SimpleDraweeViewUtils.showBlur(mImage, url, defaultBlurRadius);
    }

    /**
     * The BlurPostprocessor runs on the decoded bitmap before display, so each radius yields a
     * different processed result. The cast relies on Fresco's pipeline builder producing a
     * PipelineDraweeController.
     */
    public static void showBlur(SimpleDraweeView mImage, final String url, int radus) {
        Context context = mImage.getContext();
        Uri uri = Uri.parse(url);
        BlurPostprocessor blurPostprocessor = new BlurPostprocessor(context, radus);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(blurPostprocessor)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(mImage.getController())
                        .build();
        mImage.setController(controller);
    }

    public static void showBlur(SimpleDraweeView mImage, Uri uri) {
        SimpleDraweeViewUtils.showBlur(mImage, uri, 5);
    }

    /**
     * A non-null bitmap becomes the hierarchy's placeholder and stays visible until the blurred
     * image arrives; a null bitmap leaves the existing placeholder. The blur radius is fixed at 15
     * here.
     */
    public static void showBlur(SimpleDraweeView mImage, Uri uri,Bitmap bitmap) {
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(bitmap);
            GenericDraweeHierarchy draweeHierarchy = mImage.getHierarchy();
            draweeHierarchy.setPlaceholderImage(drawable);
        }
        SimpleDraweeViewUtils.showBlur(mImage, uri, 15);
    }


    public static void showBlur(SimpleDraweeView mImage, Uri uri,int radus) {
        Context context = mImage.getContext();
        BlurPostprocessor blurPostprocessor = new BlurPostprocessor(context, radus);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(blurPostprocessor)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(mImage.getController())
                        .build();
        mImage.setController(controller);
    }
    public static void showBlur(SimpleDraweeView mImage, int imgResId) {
        SimpleDraweeViewUtils.showBlur(mImage, imgResId, defaultBlurRadius);
    }

    /**
     * Resource ids go straight to newBuilderWithResourceId, unlike show(int), which builds a "res"
     * Uri by hand.
     */
    public static void showBlur(SimpleDraweeView mImage, int imgResId, int radius) {
        Context context = mImage.getContext();
        BlurPostprocessor blurPostprocessor = new BlurPostprocessor(context, radius);
        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(imgResId)
                .setPostprocessor(blurPostprocessor)
                .build();
        PipelineDraweeController controller = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(mImage.getController())
                        .build();
        mImage.setController(controller);
    }


    /**
     * Call this once, before any show method. It configures progressive JPEG decoding, the disk
     * cache location, the executor supplier, the memory-cache sizing supplier and downsampling,
     * then initializes Fresco.
     */
    public static void initImageLoader(Context ctx) {
        ProgressiveJpegConfig progressiveJpegConfig = new SimpleProgressiveJpegConfig(
        );
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(ctx)
                .setBaseDirectoryPath(new File(IMG_CACHE_PATH))
                .setBaseDirectoryName(IMG_CACHE_NAME)
                .build();
        supplier = new DefaultExecutorSupplier(2);
        // Enabling downsampling lets the ResizeOptions used by the resize and compress methods
        // apply to formats beyond JPEG.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(MyApplication.instance)
                .setProgressiveJpegConfig(progressiveJpegConfig)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setBitmapMemoryCacheParamsSupplier(new LolipopBitmapMemoryCacheSupplier((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)))
                .setDownsampleEnabled(true)
                .setExecutorSupplier(supplier)
                .build();
        Fresco.initialize(ctx, config);
    }

    /**
     * Supplies the bitmap memory cache limits to the pipeline. The total size is capped at 4 MiB.
     * The entry cap is 56 on Lollipop and later, and 10 below that. Eviction queue size, eviction
     * queue entries and per-entry size are all left at Integer.MAX_VALUE.
     */
    static class LolipopBitmapMemoryCacheSupplier implements Supplier<MemoryCacheParams> {

        private ActivityManager activityManager;

        public LolipopBitmapMemoryCacheSupplier(ActivityManager activityManager) {
            this.activityManager = activityManager;
        }

        /**
         * Builds a new MemoryCacheParams object on each call, choosing the entry cap from the
         * running SDK level.
         */
        @Override
        public MemoryCacheParams get() {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return new MemoryCacheParams(
                        getMaxCacheSize(),
                        56,                     // Max entries in the cache
                        Integer.MAX_VALUE,                  // Max size of the eviction queue
                        Integer.MAX_VALUE,                      // Max eviction queue entries
                        Integer.MAX_VALUE);                     // Max cache entry size

            } else {
                return new MemoryCacheParams(getMaxCacheSize(),
                        10,                     // Max entries in the cache
                        Integer.MAX_VALUE,                     // Max size of the eviction queue
                        Integer.MAX_VALUE,                      // Max eviction queue entries
                        Integer.MAX_VALUE);                     // Max cache entry size
            }

        }

        /**
         * 4096 * 1024 = 4,194,304 bytes, the same fixed amount on every device.
         */
        private int getMaxCacheSize() {
            return  4096 * 1024;
        }
    }

    /**
     * 按指定尺寸压缩显示图片，尺寸不大于0时使用100
     */
    public static void showCompressedImage(SimpleDraweeView ivThumb, Uri uri, int w, int h) {

        // A width or height of zero or less falls back to 100. For example, w = 0 and h = 240
        // gives a 100 x 240 request.
        int mWidth = ((w > 0) ? w : 100);
        int mHeight = ((h > 0) ? h : 100);

        // The current controller is passed as the old controller below, so Fresco can reuse it
        // instead of allocating a new one.
        DraweeController mImageController = ivThumb.getController();

        if (mImageController != null) {
            mImageController = ivThumb.getController();
        }

        // Progressive rendering lets progressive JPEGs appear in stages as data arrives, on top of
        // the resize to mWidth x mHeight.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(mWidth, mHeight))
                .setProgressiveRenderingEnabled(true)
                .build();

        // Auto-play makes animated sources start playing once the image is loaded.
        DraweeController mNewImageController = Fresco.newDraweeControllerBuilder()
                .setOldController(mImageController)
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();

        ivThumb.setController(mNewImageController);
    }
}
