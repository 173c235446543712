/*
 * Models a family-album feed both as parsed from server JSON and as rebuilt from local database
 * rows for feeds, comments and likes that are still being sent. Server data carries its pictures
 * as a JSON string, so imgList stays empty until setPicList() is called. Local rows come in
 * through the Cursor constructors, which rebuild the nested pictures from comma-joined columns.
 * The toArray methods go the other way, flattening a bean into string values for inserts and
 * updates, so their order must stay in step with the table columns. The nested classes are plain
 * Serializable holders shared by both paths.
 */
package com.evrovan.teemo.r1.bean.social.bean;

import android.database.Cursor;

import com.evrovan.teemo.r1.business.home.familyalbum.gallery.ImageItem;
import com.evrovan.teemo.r1.utils.CursorUtils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One family-album feed: its author, pictures or video, likes and comments.
 *
 * From the server it comes as JSON; its pictures come as the JSON array string "imgs", which
 * setPicList() turns into imgList. Feeds that are still being sent are kept in the timeline_feed
 * and timeline_pics_feed tables (see TimeLineDao); feed_id there is this bean's id.
 */
public class FeedItemBean implements Serializable {

    /**
     * A fixed value keeps serialized instances readable across builds as long as the fields stay
     * compatible; the nested classes use the same scheme.
     */
    private static final long serialVersionUID = 1L;

    public long id;
    /** Who may see the feed (family or everybody). */
    public int type;
    /** 1 pictures, 2 pinned or operational pictures, 3 video. */
    public int feed_type;
    public String desc;
    public long create_time;
    public long feed_create_time;
    /** When the pictures were taken, in milliseconds. */
    public long feed_time;
    /**
     * Created eagerly so the Cursor constructor and callers can set the author's fields without a
     * null check; JSON that carries a user replaces it.
     */
    public User user = new User();
    /** The pictures as a JSON array string, as the server sends them. */
    public String imgs;
    /**
     * Starts empty, so code can iterate it before setPicList() runs or when a feed has no
     * pictures; setPicList() replaces the whole list rather than adding to it.
     */
    public List<Imgs> imgList = new ArrayList<Imgs>();
    /**
     * The Cursor constructor fills neither likes nor comments; for local feeds they stay empty
     * unless the caller adds entries.
     */
    public ArrayList<Likes> likes = new ArrayList<Likes>();
    public ArrayList<Comments> comments = new ArrayList<Comments>();
    public int like_count;
    public boolean liked;
    public String share_url;
    public String share_content;

    /** Local sending state: 0 failed, 1 sent, 2 sending. */
    public int send_status;
    /** Failed sending attempts. */
    public int upload_num;
    /** True for a feed read from the local tables, i.e. not yet on the server. */
    public boolean isLocal;

    /** 1 for the "new local photos" guide row of the album list. */
    public int view_type;
    /** Local photos shown by the guide row. */
    public List<ImageItem> items;
    /** First list row of this feed in the album list. */
    public int startPosition;
    /** Row after the last list row of this feed in the album list. */
    public int endPosition;

    public FeedItemBean() {
    }

    /**
     * Reads a row of timeline_feed (or of timeline_feed_del, which has only some of its columns).
     * When the row also carries the group_concat picture columns of TimeLineDao.getSendFailData,
     * imgList is built from them.
     */
    public FeedItemBean(Cursor c) {
        // Every column is read by name, so the same constructor serves the full table, the partial
        // table and the joined query; what a missing column yields is decided by CursorUtils.
        CursorUtils utils = new CursorUtils(c);
        id = utils.getLong("feed_id");
        type = utils.getInt("type");
        feed_type = utils.getInt("feed_type");
        desc = utils.getString("desc");
        create_time = utils.getLong("create_time");
        user.user_id = utils.getLong("user_id");
        user.name = utils.getString("name");
        user.role_name = utils.getString("role_name");
        user.head = utils.getString("head");
        send_status = utils.getInt("send_succ");
        upload_num = utils.getInt("upload_num");
        feed_time = utils.getLong("feed_time");
        feed_create_time = utils.getLong("feed_create_time");

        // A null pic_id leaves imgList empty; otherwise every picture column is split on commas,
        // and the i-th entries of all the lists together describe the i-th picture.
        String picIds = utils.getString("pic_id");
        if (picIds != null) {
            String[] ids = split(picIds);
            String[] tiny = split(utils.getString("tiny_icon"));
            String[] small = split(utils.getString("small_icon"));
            String[] large = split(utils.getString("big_icon"));
            String[] original = split(utils.getString("original_icon"));
            String[] width = split(utils.getString("width"));
            String[] height = split(utils.getString("height"));
            String[] path = split(utils.getString("pic_path"));
            String[] sendSucc = split(utils.getString("img_send_succ"));
            String[] uploadNum = split(utils.getString("img_upload_num"));
            String[] stamp = split(utils.getString("stamp"));
            String[] videoUrl = split(utils.getString("video_url"));
            String[] videoLocal = split(utils.getString("video_local"));
            String[] videoLength = split(utils.getString("video_length"));
            // ids alone decides how many pictures are built; a shorter column list yields null or
            // 0 for the missing entries, and extra entries are ignored. For example pic_id "5,6"
            // with width "640" gives widths 640 and 0.
            for (int i = 0; i < ids.length; i++) {
                Imgs img = new Imgs();
                // Numbers go through double and are truncated by the cast, so "12.7" becomes 12,
                // and an unparsable or blank entry becomes 0.
                img.img_id = (int) toNumber(ids, i);
                // Taken from this feed's id, already read above, rather than from a column, so
                // every rebuilt picture points back to this feed.
                img.feed_id = id;
                img.photos.tiny = at(tiny, i);
                img.photos.small = at(small, i);
                img.photos.large = at(large, i);
                img.photos.original = at(original, i);
                img.width = (int) toNumber(width, i);
                img.height = (int) toNumber(height, i);
                img.localPath = at(path, i);
                img.send_status = (int) toNumber(sendSucc, i);
                img.upload_num = (int) toNumber(uploadNum, i);
                img.stamp = (long) toNumber(stamp, i);
                img.video_url = at(videoUrl, i);
                img.video_local = at(videoLocal, i);
                img.video_length = (long) toNumber(videoLength, i);
                imgList.add(img);
            }
        }
    }

    /**
     * String.split drops trailing empty strings, so "a,," gives one entry and the later positions
     * read as null or 0 through at() and toNumber(); a null input gives an empty array.
     */
    private static String[] split(String joined) {
        return joined == null ? new String[0] : joined.split(",");
    }

    /**
     * Turns an index past the end of a short list into null instead of an
     * ArrayIndexOutOfBoundsException.
     */
    private static String at(String[] values, int i) {
        return i < values.length ? values[i] : null;
    }

    private static double toNumber(String[] values, int i) {
        String value = at(values, i);
        // Blank entries, including the single empty string that splitting "" yields, count as 0
        // without reaching parseDouble.
        if (value == null || value.length() == 0) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public int getFeed_type() {
        return feed_type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public User getUser() {
        return user;
    }

    public List<Imgs> getImgList() {
        return imgList;
    }

    public ArrayList<Comments> getComments() {
        return comments;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Parses imgs into imgList. An empty imgs, an empty array or bad JSON leaves imgList as it is.
     */
    public void setPicList() {
        // Returns early and leaves imgList as it is, for example pictures already rebuilt from the
        // database.
        if (imgs == null || imgs.length() == 0) {
            return;
        }
        try {
            // The anonymous TypeToken subclass keeps the generic type List<Imgs>, which Gson needs
            // in order to build Imgs elements.
            Type listType = new TypeToken<List<Imgs>>() {
            }.getType();
            List<Imgs> list = new Gson().fromJson(imgs, listType);
            // Only a non-empty result replaces imgList, so "[]" or "null" keeps the old list. Gson
            // maps JSON keys to field names, and video_length also accepts the key "length".
            if (list != null && list.size() > 0) {
                imgList = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values for "insert into timeline_feed values (...)", in the table's column order: feed_id,
     * type, feed_type, desc, create_time, user_id, name, role_name, head, send_succ, upload_num,
     * feed_time, feed_create_time.
     */
    public String[] toArray() {
        // Numbers become strings through + "", so 0 gives "0"; null text fields stay null entries
        // in the array.
        return new String[]{id + "", type + "", feed_type + "", desc, create_time + "", user.user_id + "",
                user.name, user.role_name, user.head, send_status + "", upload_num + "", feed_time + "",
                feed_create_time + ""};
    }

    /**
     * One picture or video of a feed.
     */
    public static class Imgs implements Serializable {

        private static final long serialVersionUID = 1L;

        /** Placeholder id of the album's built-in cells. */
        public int id;
        /** Row id in timeline_pics_feed. */
        public int img_id;
        public long feed_id;
        public Photos photos = new Photos();
        public int width;
        public int height;
        /** When the picture was taken, in milliseconds. */
        public long stamp;
        public String video_url;
        @SerializedName(value = "video_length", alternate = {"length"})
        public long video_length;
        public List<Tags> tags;
        public Config config;

        /** Local file of the picture (or of the video's cover) while it is sent. */
        public String localPath;
        /** Local file of the video while it is sent. */
        public String video_local;
        /** 1 once uploaded. */
        public int send_status;
        public int upload_num;

        /**
         * Values for TimeLineDao.updatePicsById: tiny_icon, small_icon, big_icon, original_icon,
         * width, height, pic_path, send_succ, upload_num, then feed_id and id of the row.
         */
        public String[] toUpdateArray() {
            // send_status goes into the send_succ column; width and height are written as decimal
            // strings, so the feed's Cursor constructor reads them back unchanged through
            // toNumber().
            return new String[]{photos.tiny, photos.small, photos.large, photos.original, width + "", height + "",
                    localPath, send_status + "", upload_num + "", feed_id + "", img_id + ""};
        }
    }

    /**
     * URLs of a picture in its sizes.
     */
    public static class Photos implements Serializable {

        private static final long serialVersionUID = 1L;

        public String tiny;
        public String small;
        public String large;
        public String original;
    }

    /**
     * A tag placed on a picture at (x, y).
     */
    public static class Tags implements Serializable {

        private static final long serialVersionUID = 1L;

        public int type;
        public String content;
        public float x;
        public float y;
        public int direction;
        public String info;
    }

    /**
     * Display settings of an operational picture; top is 1 for a feed pinned to the top.
     */
    public static class Config implements Serializable {

        private static final long serialVersionUID = 1L;

        public int top;
    }

    /**
     * A comment; rows of timeline_comment_table hold the ones still being sent.
     */
    public static class Comments implements Serializable {

        private static final long serialVersionUID = 1L;

        public long id;
        public String comment;
        public long create_time;
        public User user = new User();
        /**
         * Always present, even for a comment that answers nobody; on a new Comments its user_id
         * stays 0 until set.
         */
        public ReplyTo reply_to = new ReplyTo();

        public long feedId;
        public int send_status;
        public int upload_num;
        public boolean isLocal;

        public Comments() {
        }

        /**
         * Reads a row of timeline_comment_table (or of timeline_comment_del, which has only some of
         * its columns).
         */
        public Comments(Cursor c) {
            // Author columns carry a user_ prefix and the answered user's columns a reply_ prefix;
            // send_succ goes into send_status. isLocal is not read from the row and stays false
            // until the caller sets it.
            CursorUtils utils = new CursorUtils(c);
            id = utils.getLong("comment_id");
            feedId = utils.getLong("feed_id");
            create_time = utils.getLong("create_time");
            user.user_id = utils.getLong("user_id");
            user.name = utils.getString("user_name");
            user.role_name = utils.getString("user_role_name");
            user.head = utils.getString("user_head");
            reply_to.user_id = utils.getLong("reply_id");
            reply_to.name = utils.getString("reply_name");
            reply_to.role_name = utils.getString("reply_role_name");
            reply_to.head = utils.getString("reply_head");
            comment = utils.getString("comment");
            send_status = utils.getInt("send_succ");
            upload_num = utils.getInt("upload_num");
        }

        /**
         * Values for "insert into timeline_comment_table values (...)", in the table's column
         * order.
         */
        public String[] toArray() {
            // Fourteen values: comment_id, feed_id, create_time, the four user_ columns, the four
            // reply_ columns, comment, send_succ, upload_num, which are the columns the Cursor
            // constructor reads back by name.
            return new String[]{id + "", feedId + "", create_time + "", user.user_id + "", user.name,
                    user.role_name, user.head, reply_to.user_id + "", reply_to.name, reply_to.role_name,
                    reply_to.head, comment, send_status + "", upload_num + ""};
        }
    }

    /**
     * A like; rows of timeline_like_list hold the ones still being sent.
     */
    public static class Likes implements Serializable {

        private static final long serialVersionUID = 1L;

        public long like_id;
        public long feed_id;
        public long user_id;
        public String head;

        public int send_status;
        public int upload_num;
        public boolean isLocal;

        public Likes() {
        }

        /**
         * Reads the columns listed in toArray()'s comment, with user_head going into head and
         * send_succ into send_status; isLocal stays false until the caller sets it.
         */
        public Likes(Cursor c) {
            CursorUtils utils = new CursorUtils(c);
            like_id = utils.getLong("like_id");
            feed_id = utils.getLong("feed_id");
            user_id = utils.getLong("user_id");
            head = utils.getString("user_head");
            send_status = utils.getInt("send_succ");
            upload_num = utils.getInt("upload_num");
        }

        /**
         * Values for "insert into timeline_like_list values (...)": like_id, feed_id, user_id,
         * user_head, send_succ, upload_num.
         */
        public String[] toArray() {
            return new String[]{like_id + "", feed_id + "", user_id + "", head, send_status + "", upload_num + ""};
        }
    }

    /**
     * Author of a feed or comment. head is the user's photo JSON, e.g.
     * {"100x100":"http://...","200x200":"http://..."}.
     */
    public static class User implements Serializable {

        private static final long serialVersionUID = 1L;

        public long user_id;
        public String name;
        public String role_name;
        public String head;

        /**
         * The 200x200 photo URL from head, or the 100x100 one when there is none; "" when head
         * holds neither.
         */
        public String get200Icon() {
            return getIcon("200x200", "100x100");
        }

        /**
         * The 100x100 photo URL from head, or the 200x200 one when there is none; "" when head
         * holds neither.
         */
        public String get100Icon() {
            return getIcon("100x100", "200x200");
        }

        private String getIcon(String size, String otherSize) {
            // Starts as "", so a null, empty or non-JSON head yields "" rather than null.
            String url = "";
            if (head != null && head.length() > 0) {
                try {
                    JSONObject photos = new JSONObject(head);
                    // Falls back to the other size only when the preferred key is missing: with
                    // head {"100x100":"u"}, get200Icon() returns "u".
                    if (photos.has(size)) {
                        url = photos.getString(size);
                    } else if (photos.has(otherSize)) {
                        url = photos.getString(otherSize);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and the empty url is returned.
                    e.printStackTrace();
                }
            }
            return url;
        }
    }

    /**
     * The user a comment answers.
     */
    public static class ReplyTo implements Serializable {

        private static final long serialVersionUID = 1L;

        public long user_id;
        public String name;
        public String role_name;
        public String head;
    }
}
