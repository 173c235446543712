/*
 * Serves MediaStore queries from an in-memory table. install clears the table and registers the
 * provider under MediaStore's authority. add appends photo or video rows, and query returns the
 * rows whose kind matches the URI. The table is static, so add must follow install.
 */
package com.evrovan.teemo.r1.business.home.familyalbum;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the phone's media library for the picker: the photos and videos a test adds, with their
 * file, size, date taken and duration.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Shared by every provider instance; each map is one row keyed by column name.
     */
    private static final List<Map<String, Object>> ROWS = new ArrayList<>();

    public static void install() {
        // Clearing keeps rows from an earlier test out, since the static list outlives each test's
        // provider.
        ROWS.clear();
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A photo (video when durationMs > 0) at path, taken at takenMs. */
    public static void add(String path, int width, int height, long takenMs, long durationMs) {
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.WIDTH, width);
        row.put(MediaStore.MediaColumns.HEIGHT, height);
        row.put("datetaken", takenMs);
        // _ID counts from 1 in insertion order, so ids stay unique while rows are only added after
        // install.
        row.put(MediaStore.MediaColumns._ID, ROWS.size() + 1);
        // A positive durationMs alone makes a row a video; zero or a negative value gives a photo.
        row.put(MediaStore.MediaColumns.MIME_TYPE, durationMs > 0 ? "video/mp4" : "image/jpeg");
        row.put("duration", durationMs);
        ROWS.add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any URI containing /video/ gets only video rows, every other URI only photos; selection,
        // its arguments and sortOrder are ignored, so rows come back in insertion order.
        boolean videos = uri.toString().contains("/video/");
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : ROWS) {
            // The cast needs every duration to be a Long, which add guarantees by boxing its long
            // parameter.
            if (videos == ((Long) row.get("duration") > 0)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A requested column that the row does not hold comes back as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes change nothing: inserts return null, and deletes and updates report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
