package com.evrovan.teemo.r1.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.teemo.r1.constants.Constants;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class ImageUtils {

    /**
     * Background of the generated avatar when a person has no photo.
     */
    private static final int AVATAR_COLOR = Color.rgb(0x4F, 0xC3, 0xF7);

    /**
     * Shows the photo at url; without a url it shows a round avatar of size x size pixels with the
     * first character of name (blank when name is empty).
     */
    public static void setHeaderImage(SimpleDraweeView view, String url, String name, int size) {
        if (!TextUtils.isEmpty(url)) {
            SimpleDraweeViewUtils.show(view, url);
            return;
        }
        view.setImageBitmap(createTextAvatar(name, size));
    }

    private static Bitmap createTextAvatar(String name, int size) {
        int side = Math.max(size, 1);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle.setColor(AVATAR_COLOR);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, circle);
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.length() > 0) {
            String letter = trimmed.substring(0, trimmed.offsetByCodePoints(0, 1));
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(Color.WHITE);
            text.setTextSize(side * 0.45f);
            text.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = text.getFontMetrics();
            float baseline = side / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(letter, side / 2f, baseline, text);
        }
        return bitmap;
    }

    /**
     * Converts one I420 frame (Y plane, then U and V planes at half width and height) into
     * ARGB_8888 pixels, e.g. for Bitmap.createBitmap(pixels, width, height, ARGB_8888).
     */
    public static int[] I420toARGB(byte[] yuv, int width, int height) {
        int frameSize = width * height;
        int chromaWidth = width / 2;
        int uOffset = frameSize;
        int vOffset = frameSize + frameSize / 4;
        int[] argb = new int[frameSize];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int y = yuv[row * width + col] & 0xFF;
                int chromaIndex = (row / 2) * chromaWidth + col / 2;
                int u = (yuv[uOffset + chromaIndex] & 0xFF) - 128;
                int v = (yuv[vOffset + chromaIndex] & 0xFF) - 128;
                int r = clamp(Math.round(y + 1.402f * v));
                int g = clamp(Math.round(y - 0.344f * u - 0.714f * v));
                int b = clamp(Math.round(y + 1.772f * u));
                argb[row * width + col] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /**
     * Saves bitmap as a JPEG named by the current time in the app's picture folder and adds it to
     * the gallery. Returns its path, or "" when it could not be written.
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        String path = Constants.SAVEPICPATH + System.currentTimeMillis() + ".jpg";
        if (!ImageUtil.writeBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)) {
            return "";
        }
        ImageUtil.insertToCamera(context, Uri.fromFile(new File(path)));
        return path;
    }
}
