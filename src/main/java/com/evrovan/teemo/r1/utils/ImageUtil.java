package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    private static final String TAG = ImageUtil.class.getSimpleName();

    /**
     * The bitmap as PNG bytes; with needRecycle the bitmap is recycled afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * Shows the image at url, playing it when it is animated (GIF, animated WebP).
     */
    public static void showGif(SimpleDraweeView view, String url) {
        SimpleDraweeViewUtils.showGif(view, url);
    }

    /**
     * Clockwise rotation in degrees that the file's EXIF orientation asks for (0, 90, 180, 270).
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "readPictureDegree " + path + ": " + e.getMessage(), e);
            return 0;
        }
    }

    /**
     * A copy of bitmap rotated clockwise by angle degrees.
     */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Pixel width of the image file, read from its header only; 0 when it cannot be decoded.
     */
    public static int getBitmapWidth(String path) {
        return decodeBounds(path).outWidth;
    }

    public static int getBitmapHeight(String path) {
        return decodeBounds(path).outHeight;
    }

    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth < 0) {
            options.outWidth = 0;
        }
        if (options.outHeight < 0) {
            options.outHeight = 0;
        }
        return options;
    }

    /**
     * Adds the picture at uri (a file Uri, e.g. a camera shot) to the gallery.
     */
    public static void insertToCamera(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    /**
     * Saves bitmap as a JPEG at path and adds it to the gallery.
     */
    public static void saveImage(Context context, Bitmap bitmap, String path) {
        if (writeBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)) {
            insertToCamera(context, Uri.fromFile(new File(path)));
        }
    }

    /**
     * Saves bitmap as a PNG at path, e.g. a video thumbnail cache file.
     */
    public static void saveImages(String path, Bitmap bitmap) {
        writeBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    static boolean writeBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, 100, out);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "save bitmap to " + path + " failed: " + e.getMessage(), e);
            return false;
        } finally {
            FileUtils.closeQuietly(out);
        }
    }
}
