/*
 * Lists photos and videos from the external MediaStore as MediaItem objects, newest DATE_TAKEN
 * first. Both methods page the same way, by appending LIMIT and OFFSET to the sort-order string
 * passed to ContentResolver.query with no selection. Items are tagged type 1 for images and 2 for
 * videos. Each call runs a blocking query and closes its cursor before returning.
 */
package com.evrovan.teemo.r1.data.source.local;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.data.source.local.bean.MediaItem;

import java.util.ArrayList;
import java.util.List;

public class ImageChooseLocalSource {

    /**
     * Rows per page, applied only to page numbers above zero.
     */
    public static final int PAGE_SIZE = 20;

    public List<MediaItem> getImageItems(int page) {
        String order = null;
        String select = null;
        // Page 0, or any negative page, applies no limit and returns every image. For page 2 the
        // order becomes "datetaken DESC limit 20 offset 40", which is the 41st to 60th newest
        // items. Page 1 starts at item 21, so items 1 to 20 are reachable only through page 0's
        // full list.
        if (page > 0) {
            order = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC limit " + PAGE_SIZE + " offset " + PAGE_SIZE * page;
        } else {
            order = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
        }
        ContentResolver cr = MyApplication.getInstance().getContentResolver();
        String[] projection = {
                MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.DATE_TAKEN};
        Cursor cursor = null;
        List<MediaItem> ret = new ArrayList<>();
        try {
            // The limit and offset travel inside the sort-order argument, so they take effect only
            // if the provider places that string at the end of its SQL.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, select, null, order);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaItem item = new MediaItem();
                    // Width uses getColumnIndexOrThrow, so a missing width column throws here; the
                    // other projected columns are read with getColumnIndex.
                    item.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));
                    item.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                    item.url = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    item.stamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                    item.type = 1;
                    ret.add(item);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }

    /**
     * Pages the same way as getImageItems, but also projects DURATION and copies it into
     * item.duration.
     */
    public List<MediaItem> getVideoItems(int page) {
        String order = null;
        String select = null;
        if (page > 0) {
            order = MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC limit " + PAGE_SIZE + " offset " + PAGE_SIZE * page;
        } else {
            order = MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC";
        }
        ContentResolver cr = MyApplication.getInstance().getContentResolver();
        String[] projection = {
                MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.HEIGHT,
                MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.DATE_TAKEN};
        Cursor cursor = null;
        List<MediaItem> ret = new ArrayList<>();
        try {
            cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, select, null, order);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MediaItem item = new MediaItem();
                    item.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH));
                    item.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
                    item.url = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    item.stamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN));
                    item.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                    item.type = 2;
                    ret.add(item);
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret;
    }
}
