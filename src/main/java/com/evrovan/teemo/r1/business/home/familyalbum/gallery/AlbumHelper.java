/*
 * Queries the MediaStore image table and its thumbnail table through one shared ContentResolver
 * held by a process-wide singleton. queryImages is the single reader: it joins each picture to an
 * existing thumbnail file. When asked, it also collects the album names in a list parallel to the
 * items. getImagesBucketList caches the grouped and sorted albums built by buildBuckets.
 * getMaxImageId and getAlbums let a caller fetch only the pictures whose ids fall in a range,
 * without rebuilding the albums.
 */
package com.evrovan.teemo.r1.business.home.familyalbum.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's pictures from the MediaStore. Pictures are grouped by album (bucket); within
 * an album they run from oldest to newest, and albums are ordered by their newest picture first.
 * init must be called before the queries.
 */
public class AlbumHelper {
    /**
     * Created lazily under the class lock in getHelper and never released, so the resolver and
     * cached album list live as long as the process.
     */
    private static AlbumHelper instance;

    private ContentResolver cr;
    private List<ImageBucket> bucketList;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first init stores a resolver; later calls with another context change nothing.
        if (cr == null) {
            // The application context keeps the long-lived singleton from holding on to an
            // activity.
            cr = context.getApplicationContext().getContentResolver();
        }
    }

    /**
     * The albums with their pictures. The list is read once and kept; refresh reads it again.
     */
    public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || bucketList == null) {
            // Filled by queryImages in step with the items: names.get(i) is the album of item i,
            // which buildBuckets relies on.
            List<String> names = new ArrayList<>();
            bucketList = buildBuckets(queryImages(null, null, names), names);
        }
        return bucketList;
    }

    /** The highest picture id in the MediaStore, 0 when there is none, or -1 when it cannot be read. */
    public long getMaxImageId() {
        // Sorting by descending id makes the first row the highest id, so only that row is read.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media._ID + " DESC");
        if (cursor == null) {
            return -1;
        }
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The pictures whose id is above fromId and at most toId, oldest first. */
    public List<ImageItem> getAlbums(long fromId, long toId) {
        // The range is open below and closed above. For example, fromId 100 and toId 105 return
        // ids 101 to 105, so a max id read earlier and the max id read now give exactly the
        // pictures added in between.
        return queryImages(MediaStore.Images.Media._ID + " > ? AND " + MediaStore.Images.Media._ID + " <= ?",
                new String[]{String.valueOf(fromId), String.valueOf(toId)}, null);
    }

    /** Reads pictures by ascending id; bucketNames, when given, receives each one's album name. */
    private List<ImageItem> queryImages(String selection, String[] selectionArgs, List<String> bucketNames) {
        List<ImageItem> items = new ArrayList<>();
        // Thumbnails are read again on every query, so the result reflects the thumbnail table at
        // that moment.
        Map<String, String> thumbnails = queryThumbnails();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT};
        // The column indexes used below (0 id, 1 path, 2 album, 3 date, 4 width, 5 height) follow
        // the projection order, so both must change together.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs,
                MediaStore.Images.Media._ID + " ASC");
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // A row without a file path is dropped together with its album name, which keeps
                // the item and name lists aligned.
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = path;
                String thumb = thumbnails.get(item.imageId);
                // A thumbnail is used only if its file still exists on disk; otherwise the full
                // picture path doubles as the thumbnail.
                item.thumbnailPath = !TextUtils.isEmpty(thumb) && new File(thumb).exists() ? thumb : path;
                item.dateTaken = cursor.getLong(3);
                item.width = cursor.getLong(4);
                item.height = cursor.getLong(5);
                item.mediaType = 0;
                items.add(item);
                if (bucketNames != null) {
                    bucketNames.add(cursor.getString(2));
                }
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    private List<ImageBucket> buildBuckets(List<ImageItem> items, List<String> bucketNames) {
        // Keyed by name, so two folders with the same album name end up in one bucket;
        // LinkedHashMap keeps first-seen order before the sort.
        Map<String, ImageBucket> buckets = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            ImageItem item = items.get(i);
            String name = bucketNames.get(i);
            // A missing album name falls back to the parent folder: /sdcard/DCIM/Camera/a.jpg goes
            // to "Camera", and a path with no parent goes to "".
            if (TextUtils.isEmpty(name)) {
                File parent = new File(item.imagePath).getParentFile();
                name = parent == null ? "" : parent.getName();
            }
            ImageBucket bucket = buckets.get(name);
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = name;
                bucket.imageList = new ArrayList<>();
                buckets.put(name, bucket);
            }
            bucket.imageList.add(item);
            bucket.count++;
        }
        List<ImageBucket> result = new ArrayList<>(buckets.values());
        // Items are read by ascending id, so each bucket's last item is its newest.
        Collections.sort(result, new Comparator<ImageBucket>() {
            @Override
            public int compare(ImageBucket a, ImageBucket b) {
                // A bucket is only created when an item is added to it, so its list is never empty
                // and the last index is valid.
                long idA = Long.parseLong(a.imageList.get(a.imageList.size() - 1).imageId);
                long idB = Long.parseLong(b.imageList.get(b.imageList.size() - 1).imageId);
                // The comparison is reversed so the bucket with the highest newest id sorts first:
                // ids 50 and 80 order the 80 bucket before the 50 one.
                return idA < idB ? 1 : (idA == idB ? 0 : -1);
            }
        });
        return result;
    }

    /**
     * Builds a map from image id to thumbnail path; if several rows share an image id, the row
     * read last wins.
     */
    private Map<String, String> queryThumbnails() {
        Map<String, String> thumbnails = new HashMap<>();
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                null, null, null);
        if (cursor == null) {
            return thumbnails;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (!TextUtils.isEmpty(path)) {
                    thumbnails.put(cursor.getString(0), path);
                }
            }
        } finally {
            cursor.close();
        }
        return thumbnails;
    }
}
