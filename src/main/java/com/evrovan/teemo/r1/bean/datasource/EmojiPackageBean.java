/*
 * Describes one emoji package, filled either through setters or from the current row of a database
 * Cursor.
 */
package com.evrovan.teemo.r1.bean.datasource;

import android.database.Cursor;

import java.util.List;

public class EmojiPackageBean {
    public int package_id = 1;
    public int version = 0;
    public String name;
    public List<EmojiBean> emoticons;

    public EmojiPackageBean() {
    }

    /**
     * Reads only the current row, so the caller must have moved the cursor onto a row.
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing. emoticons
     * stays null because the row holds no list.
     */
    public EmojiPackageBean(Cursor cursor) {
        package_id = cursor.getInt(cursor.getColumnIndexOrThrow("package_id"));
        name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<EmojiBean> getEmoticons() {
        return emoticons;
    }

    public void setEmoticons(List<EmojiBean> emoticons) {
        this.emoticons = emoticons;
    }
}
