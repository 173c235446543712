/*
 * Stores and loads the social timeline's local data through the shared db handle inherited from
 * BaseDao, using a single lazily created instance. It covers notice comments
 * (timeline_comment_list), feeds and their pictures (timeline_feed and timeline_pics_feed, linked
 * by feed_id), and likes and comments (timeline_like_list, timeline_comment_table). It also keeps
 * pending comment and feed deletions in timeline_comment_del and timeline_feed_del. Every method
 * first checks that db is non-null and open and otherwise does nothing. Query methods return null,
 * not an empty list, both when the database is closed and when no row matches. Inserts bind bean
 * arrays positionally, so each array must match its table's column order.
 */
package com.evrovan.teemo.r1.datasource.source.local.social;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.evrovan.teemo.r1.bean.social.bean.FeedCommentItemBean;
import com.evrovan.teemo.r1.bean.social.bean.FeedItemBean;
import com.evrovan.teemo.r1.utils.CursorUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Broadcast message db
 */
@NBSInstrumented
public class TimeLineDao extends BaseDao {

    /**
     * The single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static TimeLineDao tlDao;

    /**
     * Instances come only through getInstance, so every caller works on the same inherited db
     * handle.
     */
    private TimeLineDao() {

    }

    public static TimeLineDao getInstance() {
        if (tlDao == null) {
            tlDao = new TimeLineDao();
        }
        return tlDao;
    }

    /**
     * Binds commentItemBean.toArray() to 19 positional placeholders, so the array must hold
     * exactly 19 values in timeline_comment_list's column order. Returns true only when the
     * statement ran; a null bean, a closed database or any exception gives false.
     */
    public boolean insertCommentList(FeedCommentItemBean commentItemBean) {
        if (commentItemBean == null) {
            return false;
        }
        try {
            if (db != null && db.isOpen()) {
                db.execSQL("insert into timeline_comment_list values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", commentItemBean.toArray());
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Deletes every notice row with this notice_id.
     */
    public void delCommentItem(String notice_id) {
        if (db != null && db.isOpen()) {
            db.execSQL("delete from timeline_comment_list where notice_id = ?", new String[]{notice_id});
        }
    }

    /**
     * Deletes all notice rows belonging to one user.
     */
    public void delCommentList(String userid) {
        if (db != null && db.isOpen()) {
            db.execSQL("delete from timeline_comment_list where user_id = ?", new String[]{userid});
        }
    }

    /**
     * Rows come newest first by stamp, and setPicList runs on each bean after it is built from the
     * current row. Returns null when the user has no rows, so callers must null-check.
     */
    public List<FeedCommentItemBean> getCommentList(String userId) {
        if (db != null && db.isOpen()) {
            String sql = "select * from timeline_comment_list where user_id = ? order by stamp desc";
            List<FeedCommentItemBean> commentItemBeanList = null;
            Cursor cursor = null;
            // A real SQLiteDatabase is queried through NBSSQLiteInstrumentation, and any other db
            // type goes straight to rawQuery. Both paths run the same SQL and arguments, and the
            // same split recurs in the methods below.
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, new String[]{userId});
            } else {
                cursor = db.rawQuery(sql, new String[]{userId});
            }
            // Without rows the list stays null instead of becoming empty.
            if (cursor != null && cursor.getCount() > 0) {
                commentItemBeanList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    FeedCommentItemBean bean = new FeedCommentItemBean(cursor);
                    bean.setPicList();
                    commentItemBeanList.add(bean);
                }
            }
            // The cursor is closed after this branch, whether or not it held rows.
            if (cursor != null) cursor.close();
            return commentItemBeanList;
        }
        return null;
    }

    /**
     * Sets isread to 1 for one notice; toUpdateArray must yield exactly one value, the notice_id.
     */
    public void update(FeedCommentItemBean feedCommentItemBean) {

        if (db != null && db.isOpen()) {
            db.execSQL("update timeline_comment_list set isread=1 where notice_id = ?",
                    feedCommentItemBean.toUpdateArray());

        }
    }

    /**
     * currentpage is bound as the LIMIT offset in rows, not as a page index. For example,
     * currentpage 20 with pagesize 10 returns the 21st to 30th newest rows, so callers pass page
     * times page size. The null rules match getCommentList.
     */
    public List<FeedCommentItemBean> getPageList(String userId,int currentpage,int pagesize) {

        if (db != null && db.isOpen()) {
            String sql = "select * from timeline_comment_list where user_id = ? order by stamp desc limit ?,?";
            Cursor cursor = null;
            List<FeedCommentItemBean> commentItemBeanList = null;
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, new String[]{userId, String.valueOf(currentpage), String.valueOf(pagesize)});
            } else {
                cursor = db.rawQuery(sql, new String[]{userId, String.valueOf(currentpage), String.valueOf(pagesize)});
            }
            if (cursor != null && cursor.getCount() > 0) {
                commentItemBeanList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    FeedCommentItemBean bean = new FeedCommentItemBean(cursor);
                    bean.setPicList();
                    commentItemBeanList.add(bean);
                }
            }
            if (cursor != null) cursor.close();
            return commentItemBeanList;
        }
        return null;
    }

    /**
     * Binds 13 positional values from itemBean.toArray(). A null bean or a closed database does
     * nothing, and the method reports no result.
     */
    public void insertFeed(FeedItemBean itemBean) {
        if (itemBean != null) {
            if (db != null && db.isOpen()) {
                db.execSQL("insert into timeline_feed values (?,?,?,?,?,?,?,?,?,?,?,?,?)", itemBean.toArray());

            }
        }

    }

    /**
     * Inserts each picture and writes the returned row id back into bean.img_id. That id is what
     * updateVideoUrlById, updatePicsWH and updatePicsById later use to address the row. picList
     * must be non-null whenever the database is open.
     */
    public void insertPics(long feedId, List<FeedItemBean.Imgs> picList) {
        int picId;
        if (db != null && db.isOpen()) {
            for (FeedItemBean.Imgs bean : picList) {
                picId = insertPic(feedId, bean);
                bean.img_id = picId;
            }
        }
    }

    /**
     * Returns -1 for a null bean and 0 when the database is closed or an exception is caught.
     * Otherwise it returns the value from insert, which is the new row id, or -1 if the insert
     * fails. The row id is narrowed to int.
     */
    public int insertPic(long feedId, FeedItemBean.Imgs bean) {

        int pic_id = -1;
        ContentValues cv;
        if (bean == null) {
            return pic_id;
        } else {
            // Resetting to 0 here makes a closed database return 0 rather than -1.
            pic_id = 0;
        }
        cv = new ContentValues();
        try {
            if (db != null && db.isOpen()) {
                cv.put("feed_id", feedId);
                // bean.photos must be non-null; an exception here is caught and the method returns
                // 0.
                cv.put("tiny_icon", bean.photos.tiny);
                cv.put("small_icon", bean.photos.small);
                cv.put("big_icon", bean.photos.large);
                cv.put("original_icon", bean.photos.original);
                cv.put("width", bean.width);
                cv.put("height", bean.height);
                cv.put("send_succ", bean.send_status);
                cv.put("upload_num", bean.upload_num);
                cv.put("pic_path", bean.localPath);
                cv.put("video_local", bean.video_local);
                cv.put("video_length", bean.video_length);
                cv.put("stamp", bean.stamp);

                if (db instanceof SQLiteDatabase) {
                    pic_id = (int) NBSSQLiteInstrumentation.insert((SQLiteDatabase) db, "timeline_pics_feed", "id", cv);
                } else {
                    pic_id = (int) db.insert("timeline_pics_feed", "id", cv);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }

        return pic_id;
    }

    /**
     * Removes the feed row and then all of its pictures; deletePicsById makes its own open check.
     */
    public void deleteFeedById(long feedId) {
        if (db != null && db.isOpen()) {
            db.execSQL("delete from timeline_feed where feed_id = ?", new String[]{"" + feedId});
        }
        deletePicsById(feedId);
    }

    public void deletePicsById(long feedId) {
        if (db != null && db.isOpen()) {
            db.execSQL("delete from timeline_pics_feed where feed_id = ?", new String[]{"" + feedId});
        }
    }

    /**
     * Matches on img_id, so the picture must first have been stored through insertPics or
     * insertPic, which set that field.
     */
    public void updateVideoUrlById(FeedItemBean.Imgs pic) {
        if (db != null && db.isOpen()) {
            db.execSQL("update timeline_pics_feed set video_url = ? where id= ? ", new String[]{String.valueOf(pic.video_url), String.valueOf(pic.img_id)});
        }
    }

    /**
     * toUpdateArray must supply 11 values in this order: tiny, small, big and original icons,
     * width, height, pic_path, send_succ, upload_num, and then feed_id and id for the WHERE
     * clause.
     */
    public void updatePicsById(FeedItemBean.Imgs pic) {
        if (db != null && db.isOpen()) {
            db.execSQL("update timeline_pics_feed set tiny_icon=?, small_icon=?,big_icon=?,original_icon=?, width=?" +
                            ", height=?, pic_path=?,send_succ=?,upload_num=? where feed_id = ? and id = ? ",
                    pic.toUpdateArray());
        }
    }

    /**
     * Changes only the stored width and height of the row whose id equals img_id.
     */
    public void updatePicsWH(FeedItemBean.Imgs pic) {
        if (db != null && db.isOpen()) {
            db.execSQL("update timeline_pics_feed set width=?, height=? where id = ? ",
                    new String[]{String.valueOf(pic.width), String.valueOf(pic.height), String.valueOf(pic.img_id)});
        }
    }

    /**
     * Writes upload_num and send_succ to the feed row through ContentValues, so the values are
     * bound with their int types rather than as strings.
     */
    public void updateFeedById(long feedId, int send_status, int uploadNums) {

        if (db != null && db.isOpen()) {

            ContentValues cv = new ContentValues();
            cv.put("upload_num", uploadNums);
            cv.put("send_succ", send_status);

            if (db instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.update((SQLiteDatabase) db, "timeline_feed", cv, "feed_id = ?", new String[]{"" + feedId});
            } else {
                db.update("timeline_feed", cv, "feed_id = ?", new String[]{"" + feedId});
            }
        }
    }

    /**
     * Loads every stored feed of the user, in no defined order, and flags each one isLocal.
     * Returns null when none exist.
     */
    public LinkedList<FeedItemBean> getSendData(String userId) {
        String sql = "select * from timeline_feed where user_id=?";
        if (db != null && db.isOpen()) {

            Cursor cursor = null;
            LinkedList<FeedItemBean> feedItemBeanList = null;
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, new String[]{"" + userId});
            } else {
                cursor = db.rawQuery(sql, new String[]{"" + userId});
            }
            if (cursor != null && cursor.getCount() > 0) {

                feedItemBeanList = new LinkedList<FeedItemBean>();

                while (cursor.moveToNext()) {
                    FeedItemBean itemBean = new FeedItemBean(cursor);
                    itemBean.isLocal = true;
                    feedItemBeanList.add(itemBean);
                }
            }
            if (cursor != null) cursor.close();
            return feedItemBeanList;
        }
        return null;
    }

    /**
     * The column list leaves out id, pic_path, send_succ and upload_num. The returned Imgs
     * therefore keep whatever new Imgs() sets for img_id, localPath, send_status and upload_num.
     * Returns null when the feed has no picture rows.
     */
    public ArrayList<FeedItemBean.Imgs> getImageData(long feedId) {

        String sql = "select tiny_icon, small_icon, big_icon, original_icon, width, height, stamp, video_url, video_local, video_length from timeline_pics_feed where feed_id = ?";

        if (db != null && db.isOpen()) {

            Cursor cursor = null;
            ArrayList<FeedItemBean.Imgs> imgsArrayList = null;
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, new String[]{String.valueOf(feedId)});
            } else {
                cursor = db.rawQuery(sql, new String[]{String.valueOf(feedId)});
            }
            if (cursor != null && cursor.getCount() > 0) {
                // One CursorUtils per cursor reads each field by column name instead of by index.
                CursorUtils cursorUtils = new CursorUtils(cursor);
                imgsArrayList = new ArrayList<>();

                while (cursor.moveToNext()) {
                    // photos is written right after construction, so the Imgs constructor must
                    // create it.
                    FeedItemBean.Imgs itemBean = new FeedItemBean.Imgs();
                    itemBean.photos.tiny = cursorUtils.getString("tiny_icon");
                    itemBean.photos.small = cursorUtils.getString("small_icon");
                    itemBean.photos.large = cursorUtils.getString("big_icon");
                    itemBean.photos.original = cursorUtils.getString("original_icon");
                    itemBean.width = cursorUtils.getInt("width");
                    itemBean.height = cursorUtils.getInt("height");
                    itemBean.stamp = cursorUtils.getLong("stamp");
                    itemBean.video_url = cursorUtils.getString("video_url");
                    itemBean.video_local = cursorUtils.getString("video_local");
                    itemBean.video_length = cursorUtils.getLong("video_length");
                    imgsArrayList.add(itemBean);
                }
            }
            if (cursor != null) cursor.close();
            return imgsArrayList;
        }
        return null;
    }

    /**
     * The inner join grouped by feed_id gives one row per feed with at least one picture row, and
     * feeds without pictures are left out. No send_succ filter applies, so every such feed of the
     * user is returned, newest feed_time first. Each picture column arrives comma-joined by
     * group_concat; two pictures with ids 5 and 6 give pic_id "5,6". SQLite does not promise the
     * order of items inside group_concat.
     */
    public LinkedList<FeedItemBean> getSendFailData(String userId) {
        String sql = "select a.*, group_concat(b.id) pic_id, group_concat(b.tiny_icon) tiny_icon, group_concat(b.small_icon) small_icon," +
                "group_concat(b.big_icon) big_icon, group_concat(b.original_icon) original_icon, group_concat(b.width) width, group_concat(b.height) height, " +
                "group_concat(b.pic_path) pic_path, group_concat(b.send_succ) img_send_succ, group_concat(b.upload_num) img_upload_num, group_concat(b.stamp) stamp, " +
                "group_concat(b.video_url) video_url, group_concat(b.video_local) video_local, group_concat(b.video_length) video_length from timeline_feed as a join timeline_pics_feed as b on a.feed_id=b.feed_id and " +
                "a.user_id=? group by a.feed_id order by feed_time desc";
        if (db != null && db.isOpen()) {
            Cursor cursor = null;
            LinkedList<FeedItemBean> feedItemBeanList = null;
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, new String[]{"" + userId});
            } else {
                cursor = db.rawQuery(sql, new String[]{"" + userId});
            }
            if (cursor != null && cursor.getCount() > 0) {

                feedItemBeanList = new LinkedList<FeedItemBean>();

                while (cursor.moveToNext()) {
                    FeedItemBean itemBean = new FeedItemBean(cursor);
                    itemBean.isLocal = true;
                    feedItemBeanList.add(itemBean);
                }
            }
            if (cursor != null) cursor.close();
            return feedItemBeanList;
        }
        return null;
    }

    /**
     * Binds six positional values from like.toArray().
     */
    public void insertLike(FeedItemBean.Likes like) {
        if (like != null) {
            if (db != null && db.isOpen()) {
                db.execSQL("insert into timeline_like_list values (?,?,?,?,?,?)", like.toArray());

            }
        }
    }

    /**
     * Deletes the like row with this like_id.
     */
    public void delLikeById(long like_id) {
        if (db != null && db.isOpen()) {
            db.execSQL("delete from timeline_like_list where like_id = ?", new String[]{"" + like_id});
        }
    }

    /**
     * Each loaded like is flagged isLocal. Returns null when the user has none.
     */
    public List<FeedItemBean.Likes> getSendLike(String userId) {
        String sql = "select * from timeline_like_list where user_id = ? ";

        if (db != null && db.isOpen()) {

            Cursor cursor;
            LinkedList<FeedItemBean.Likes> likesArrayList = null;
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, new String[]{"" + userId});
            } else {
                cursor = db.rawQuery(sql, new String[]{"" + userId});
            }
            if (cursor != null && cursor.getCount() > 0) {

                likesArrayList = new LinkedList<FeedItemBean.Likes>();

                while (cursor.moveToNext()) {
                    FeedItemBean.Likes itemBean = new FeedItemBean.Likes(cursor);
                    itemBean.isLocal = true;
                    likesArrayList.add(itemBean);
                }
            }
            if (cursor != null) cursor.close();
            return likesArrayList;
        }
        return null;
    }

    /**
     * Binds 14 positional values from comments.toArray().
     */
    public void insertComment(FeedItemBean.Comments comments) {

        if (comments != null) {
            if (db != null && db.isOpen()) {
                db.execSQL("insert into timeline_comment_table values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", comments.toArray());

            }
        }
    }

    /**
     * Deletes the comment row with this comment_id.
     */
    public void delCommentById(long comment_id) {
        if (db != null && db.isOpen()) {
            db.execSQL("delete from timeline_comment_table where comment_id = ?", new String[]{"" + comment_id});
        }
    }

    /**
     * Each loaded comment is flagged isLocal. Returns null when the user has none.
     */
    public LinkedList<FeedItemBean.Comments> getSendComment(String userId) {
        String sql = "select * from timeline_comment_table where user_id = ?";

        if (db != null && db.isOpen()) {

            Cursor cursor;
            LinkedList<FeedItemBean.Comments> commentsArrayList = null;
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, new String[]{"" + userId});
            } else {
                cursor = db.rawQuery(sql, new String[]{"" + userId});
            }
            if (cursor != null && cursor.getCount() > 0) {
                commentsArrayList = new LinkedList<FeedItemBean.Comments>();
                while (cursor.moveToNext()) {
                    FeedItemBean.Comments itemBean = new FeedItemBean.Comments(cursor);
                    itemBean.isLocal = true;
                    commentsArrayList.add(itemBean);
                }
            }
            if (cursor != null) cursor.close();
            return commentsArrayList;
        }
        return null;
    }

    /**
     * Records a pending comment deletion only when all three ids are non-zero. The last two
     * columns are always written as "2" and "0".
     */
    public void insertDelComment(long commentId, long feedId, long userId) {
        if (commentId != 0l && feedId != 0l && userId != 0l) {
            if (db != null && db.isOpen()) {
                db.execSQL("insert into timeline_comment_del values (?,?,?,?,?)", new String[]{commentId + "", feedId + "", userId + "", "2", "0"});
            }
        }
    }

    /**
     * Drops a pending comment deletion once it is no longer needed.
     */
    public void delDelCommentById(long comment_id) {
        if (db != null && db.isOpen()) {
            db.execSQL("delete from timeline_comment_del where comment_id = ?", new String[]{"" + comment_id});
        }
    }

    /**
     * Builds Comments from timeline_comment_del rows; unlike getSendComment, these are not flagged
     * isLocal.
     */
    public LinkedList<FeedItemBean.Comments> getDelComment(String userId) {
        String sql = "select * from timeline_comment_del where user_id = ?";

        if (db != null && db.isOpen()) {

            Cursor cursor;
            LinkedList<FeedItemBean.Comments> commentsArrayList = null;
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, new String[]{"" + userId});
            } else {
                cursor = db.rawQuery(sql, new String[]{"" + userId});
            }
            if (cursor != null && cursor.getCount() > 0) {
                commentsArrayList = new LinkedList<FeedItemBean.Comments>();
                while (cursor.moveToNext()) {
                    FeedItemBean.Comments itemBean = new FeedItemBean.Comments(cursor);
                    commentsArrayList.add(itemBean);
                }
            }
            if (cursor != null) cursor.close();
            return commentsArrayList;
        }
        return null;
    }

    /**
     * Records a pending feed deletion only when both ids are non-zero; the last two columns are
     * always "2" and "0".
     */
    public void insertDelFeed(long feedId, long userId) {
        if (feedId != 0l && userId != 0l) {
            if (db != null && db.isOpen()) {
                db.execSQL("insert into timeline_feed_del values (?,?,?,?)", new String[]{feedId + "", userId + "", "2", "0"});
            }
        }
    }

    /**
     * Drops a pending feed deletion by feed_id.
     */
    public void delDelFeedById(long feedId) {
        if (db != null && db.isOpen()) {
            db.execSQL("delete from timeline_feed_del where feed_id = ?", new String[]{"" + feedId});
        }
    }

    /**
     * Builds FeedItemBean objects from the four-column rows of timeline_feed_del, without the
     * isLocal flag. Returns null when none exist.
     */
    public LinkedList<FeedItemBean> getDelFeed(String userId) {
        String sql = "select * from timeline_feed_del where user_id = ?";
        if (db != null && db.isOpen()) {

            Cursor cursor;
            LinkedList<FeedItemBean> feedItemBeanArrayList = null;

            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery((SQLiteDatabase) db, sql, new String[]{"" + userId});
            } else {
                cursor = db.rawQuery(sql, new String[]{"" + userId});
            }

            if (cursor != null && cursor.getCount() > 0) {
                feedItemBeanArrayList = new LinkedList<FeedItemBean>();
                while (cursor.moveToNext()) {
                    FeedItemBean itemBean = new FeedItemBean(cursor);
                    feedItemBeanArrayList.add(itemBean);
                }
            }
            if (cursor != null) cursor.close();
            return feedItemBeanArrayList;
        }
        return null;
    }

}
