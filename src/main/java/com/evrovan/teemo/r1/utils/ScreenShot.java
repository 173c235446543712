package com.evrovan.teemo.r1.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * Draws views into bitmaps and saves them as PNG files.
 */
public class ScreenShot {

    /**
     * Saves what the activity's window shows as a PNG at filePath.
     */
    public static void takeScreenShot(Activity activity, String filePath) {
        View decorView = activity.getWindow().getDecorView();
        savePic(getViewBitmap(decorView), filePath);
    }

    /**
     * The whole content of a ScrollView, including the part scrolled out of sight, on a white
     * background.
     */
    public static Bitmap getBitmapByView(ScrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(scrollView.getWidth(), 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * The view as it is laid out now.
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Every row of the ListView stacked top to bottom, including rows not on screen, on a white
     * background.
     */
    public static Bitmap getbBitmap(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int width = Math.max(listView.getWidth(), 1);
        int count = adapter == null ? 0 : adapter.getCount();
        Bitmap[] rows = new Bitmap[count];
        int totalHeight = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, null, listView);
            if (row.getLayoutParams() == null) {
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.measure(widthSpec, heightSpec);
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            rows[i] = getViewBitmap(row);
            totalHeight += rows[i].getHeight() + listView.getDividerHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(totalHeight, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        int top = 0;
        for (Bitmap row : rows) {
            canvas.drawBitmap(row, 0, top, null);
            top += row.getHeight() + listView.getDividerHeight();
            row.recycle();
        }
        return bitmap;
    }

    /**
     * Saves bitmap as a PNG at path, creating the folder when needed.
     */
    public static void savePic(Bitmap bitmap, String path) {
        ImageUtil.writeBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
    }
}
