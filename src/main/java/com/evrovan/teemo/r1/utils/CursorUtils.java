/*
 * Wraps a Cursor and reads a column by name, returning null for strings or -9999 for numbers when
 * the column is absent.
 */
package com.evrovan.teemo.r1.utils;

import android.database.Cursor;

public class CursorUtils {

    private Cursor mCursor;
    public CursorUtils(Cursor cursor) {
        mCursor = cursor;
    }

    public String getString(String columnName) {
        int id = mCursor.getColumnIndex(columnName);
        // getColumnIndex returns -1 for an unknown column; the cursor must already sit on a row.
        return (id != -1) ? mCursor.getString(id) : null;
    }

    public int getInt(String columnName) {
        int id = mCursor.getColumnIndex(columnName);
        return (id != -1) ? mCursor.getInt(id) : -9999;
    }

    public double getDouble(String columnName) {
        int id = mCursor.getColumnIndex(columnName);
        return (id != -1) ? mCursor.getDouble(id) : -9999;
    }

    public long getLong(String columnName) {
        int id = mCursor.getColumnIndex(columnName);
        return (id != -1) ? mCursor.getLong(id) : -9999;
    }

}
