/*
 * Plain data holder whose public fields also have getters and setters, so callers may use either.
 */
package com.evrovan.teemo.r1.bean.datasource;

/**
 * One emoji of an emoji package, as sent by the server and cached in the emoji_info table.
 * type 2 means the emoji was removed from the package.
 */
public class EmojiBean {
    public String id;
    /**
     * Has a setter but no getter, so readers use the field directly.
     */
    public String id_index;
    public String url;
    public String static_url;
    public String tag;
    public int index;
    /**
     * Defaults to 0 when never set, so an unset entry is not taken for a removed one.
     */
    public int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId_index(String id_index) {
        this.id_index = id_index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStatic_url() {
        return static_url;
    }

    public void setStatic_url(String static_url) {
        this.static_url = static_url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
