/*
 * Sends an image to the system crop screen and checks external storage. startCrop and
 * startCropHead differ only in output file, aspect ratio, output size and request code. Both go
 * through buildCropIntent, which removes the previous output, turns paths into uris with
 * FileUtils.getUriForFile and grants the crop screen access to them. The fragment must be
 * attached, since its activity supplies the context and the result comes back through the
 * fragment.
 */
package com.evrovan.teemo.r1.custom.cropImage;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.evrovan.teemo.r1.utils.FileUtils;

import java.io.File;

/**
 * Storage checks and image cropping through the system crop screen
 * ("com.android.camera.action.CROP"). The cropped image is written to a fixed file and the crop
 * result comes back to the fragment's onActivityResult.
 */
public class Tools {
    /** Request code of startCrop's result; callers handle it as their RESULT_REQUEST_CODE. */
    private static final int CROP_REQUEST_CODE = 2;
    /** Request code of startCropHead's result. */
    private static final int CROP_HEAD_REQUEST_CODE = 21;

    /** Output of startCrop: files/icon.jpg in the app's data directory, read back by callers. */
    private static final String CROP_FILE_NAME = "icon.jpg";
    /** Output of startCropHead: files/head.jpg in the app's data directory. */
    private static final String CROP_HEAD_FILE_NAME = "head.jpg";

    /** True when external storage is mounted and writable. */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so storage that is read-only or removed is treated as absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on external storage, or 0 when it is not mounted. */
    public static long getSDAvailableSize() {
        if (!hasSdcard()) {
            return 0;
        }
        // StatFs reads the file system that holds the external storage directory;
        // getAvailableBytes counts only the space an app may use.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /**
     * Crops a square avatar (320 x 320) out of uri into files/icon.jpg; the result arrives with
     * request code 2.
     */
    public static void startCrop(Fragment fragment, Uri uri) {
        Context context = fragment.getActivity();
        // The output lives in the app's internal files directory, not on external storage.
        File out = new File(context.getFilesDir(), CROP_FILE_NAME);
        fragment.startActivityForResult(buildCropIntent(context, uri, out, 1, 1, 320, 320), CROP_REQUEST_CODE);
    }

    /**
     * Crops a 16:9 banner (1280 x 720) out of uri into files/head.jpg; the result arrives with
     * request code 21.
     */
    public static void startCropHead(Fragment fragment, Uri uri) {
        Context context = fragment.getActivity();
        File out = new File(context.getFilesDir(), CROP_HEAD_FILE_NAME);
        // Same flow as startCrop, but with a 16:9 aspect ratio and its own file and request code.
        fragment.startActivityForResult(buildCropIntent(context, uri, out, 16, 9, 1280, 720), CROP_HEAD_REQUEST_CODE);
    }

    private static Intent buildCropIntent(Context context, Uri source, File out, int aspectX, int aspectY,
                                          int outputX, int outputY) {
        // Removes the last crop's output first, so afterwards the file exists only if this crop
        // wrote it.
        if (out.exists()) {
            out.delete();
        }
        // A file-scheme source is passed as the same kind of uri as the output, through
        // FileUtils.getUriForFile; other schemes, such as content, pass unchanged.
        if ("file".equals(source.getScheme())) {
            source = FileUtils.getUriForFile(context, new File(source.getPath()));
        }
        Uri output = FileUtils.getUriForFile(context, out);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // The crop screen returns no bitmap in the result intent; the image is only written to the
        // output uri.
        intent.putExtra("return-data", false);
        intent.putExtra("noFaceDetection", true);
        // Asks for JPEG output, matching the .jpg file names.
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The clip data carries the output uri, so the read and write grants reach it as well as
        // the source.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
