/*
 * Lists images and videos from the external MediaStore as MediaItem objects, oldest first by
 * DATE_TAKEN, either all at once or one page of PAGE_SIZE rows at a time. Images get type 1 and
 * videos type 2. checkMediaCreateTime runs on each item, so a missing DATE_TAKEN is replaced by
 * the file's last-modified time when the file exists.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.MediaItem;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageChooseLocalSource {

    /**
     * Rows per page: page n starts at row n * 200.
     */
    public static final int PAGE_SIZE = 200;

    public String TAG = ImageChooseLocalSource.class.getSimpleName();

    /**
     * A negative pageIndex returns every image. pageIndex 2 adds "limit 200 offset 400", which
     * gives rows 400 to 599 in date order.
     */
    public List<MediaItem> getImageItems(int pageIndex) {
        String sortOrder;
        if(pageIndex >= 0) {
            int startPos = pageIndex * PAGE_SIZE;
            // The limit and offset are appended to the sort-order string, which the provider
            // places in the ORDER BY clause of its query.
            sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " ASC" + " limit " + PAGE_SIZE + " offset " + startPos;
        }else {
            sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " ASC ";
        }
        ContentResolver cr = MyApplication.getInstance().getContentResolver();
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.HEIGHT,MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.MIME_TYPE};
        List<MediaItem> list = new ArrayList<MediaItem>();
        Cursor cur = null;
        // Any exception, such as a missing column from getColumnIndexOrThrow, is printed, and the
        // method returns the items collected up to that point.
        try {
            cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            if (cur != null && cur.moveToFirst()) {
                // 遍历结果并把每个结果的各字段的值记录下来
                do {
                    MediaItem mediaItem = new MediaItem();
                    mediaItem.width = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.WIDTH));
                    mediaItem.height = cur.getInt(cur.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
                    mediaItem.url = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    mediaItem.stamp = cur.getLong(cur.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
                    mediaItem.type = 1;
                    mediaItem.id = cur.getString(cur.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    // The video MIME_TYPE constant names the same "mime_type" column as the image
                    // one, since both come from MediaStore.MediaColumns.
                    mediaItem.mimeType = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE));
                    mediaItem.thumbUrl = queryImageThumb(mediaItem.id);
                    checkMediaCreateTime(mediaItem);
                    list.add(mediaItem);
                } while (cur.moveToNext());
            }

        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cur != null){
                cur.close();
            }
        }
        return list;
    }

    // thumbnails are not looked up; an empty path is returned
    public String queryImageThumb(String id) {
        return "";
    }

    /**
     * Paging works as in getImageItems. There is no catch here, so a query or column error reaches
     * the caller after the cursor is closed.
     */
    public List<MediaItem> getVideoItems(int pageIndex) {
        String sortOrder;
        if(pageIndex >= 0) {
            int startPos = pageIndex * PAGE_SIZE;
            sortOrder = MediaStore.Video.VideoColumns.DATE_TAKEN + " ASC" + " limit " + PAGE_SIZE + " offset " + startPos;
        }else {
            sortOrder = MediaStore.Video.VideoColumns.DATE_TAKEN + " ASC";
        }
        ContentResolver cr = MyApplication.getInstance().getContentResolver();
        // The projection has no _ID or MIME type column, so id, mimeType and thumbUrl stay unset
        // for videos.
        String[] projection = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.HEIGHT,MediaStore.Video.VideoColumns.WIDTH, MediaStore.Video.VideoColumns.DATE_TAKEN, "duration"};
        Cursor cur = null;
        List<MediaItem> list = new ArrayList<MediaItem>();
        try{
            cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            if (cur != null && cur.moveToFirst()){
                do {

                    MediaItem mediaItem = new MediaItem();
                    mediaItem.width = cur.getInt(cur.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.WIDTH));
                    mediaItem.height = cur.getInt(cur.getColumnIndex(MediaStore.Video.VideoColumns.HEIGHT));
                    mediaItem.url = cur.getString(cur.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    mediaItem.stamp = cur.getLong(cur.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN));
                    mediaItem.duration = cur.getLong(cur.getColumnIndex("duration"));
                    mediaItem.type = 2;
                    checkMediaCreateTime(mediaItem);
                    list.add(mediaItem);
                } while (cur.moveToNext());
            }
        }finally {
            if(cur != null){
                cur.close();

            }
        }
        return list;
    }

    /**
     * Replaces a zero stamp with File.lastModified, which like DATE_TAKEN is in milliseconds since
     * the epoch. If the file is gone, the stamp stays 0.
     */
    public void checkMediaCreateTime(MediaItem mediaItem){
        if(mediaItem.stamp == 0l){
            LogUtils.d(TAG,"checkMediaCreateTime mediaItem.stamp == 0");
            // A null url makes the File constructor throw NullPointerException; getImageItems
            // catches it, but getVideoItems passes it to the caller.
            File file = new File(mediaItem.url);
            if(file.exists()){
                mediaItem.stamp = file.lastModified();
            }
        }
    }
}
