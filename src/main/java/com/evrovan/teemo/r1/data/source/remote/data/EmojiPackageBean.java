/*
 * Holds one emoji package (id, version, name and emoticon list), built either empty or from a
 * database cursor row.
 */
package com.evrovan.teemo.r1.data.source.remote.data;

import android.database.Cursor;

import java.util.List;

public class EmojiPackageBean {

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

    /**
     * Defaults to 1, and version to 0, when the no-argument constructor is used and nothing is set
     * afterwards.
     */
    public int package_id = 1;
    public int version = 0;
    public String name;
    public List<EmojiBean> emoticons;

    public EmojiPackageBean() {
    }
    /**
     * Reads package_id, name and version from the cursor's current row. getColumnIndexOrThrow
     * throws IllegalArgumentException if a column is absent. Emoticons is not filled here and
     * stays null.
     */
    public EmojiPackageBean(Cursor cursor) {
        this.package_id = cursor.getInt(cursor.getColumnIndexOrThrow("package_id"));
        this.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        this.version = cursor.getInt(cursor.getColumnIndexOrThrow("version"));
    }
}
