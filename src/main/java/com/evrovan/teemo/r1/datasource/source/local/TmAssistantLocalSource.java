/*
 * Stores feedback chat messages in the SQLite table feedback_info and reads them back as reactive
 * lists. One shared instance wraps the app's DBHelper through SqlBrite, so the query from
 * getChatMsgs runs on the io scheduler and emits again after inserts, updates or deletes made
 * through the same wrapper on that table. save adds rows, the two update methods change single
 * columns of one row by id, and the delete methods remove one row or all of them. Each write logs
 * whether it touched any row.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.TmAssistantBean;
import com.evrovan.teemo.r1.datasource.source.local.database.DBHelper;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.Utils;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@NBSInstrumented
public class TmAssistantLocalSource {
    private static final String TAG = TmAssistantLocalSource.class.getSimpleName();
    private final BriteDatabase mDatabaseHelper;
    /**
     * Created eagerly when the class loads, so the database wrapper exists before any caller asks
     * for it, and MyApplication.getInstance() is called at that moment.
     */
    public static TmAssistantLocalSource INSTANCE = new TmAssistantLocalSource();
    Map<String, TmAssistantBean> TmAssistantBean;
    private Func1<Cursor, TmAssistantBean> mTmAssistMsgsMapperFunction;

    /**
     * Despite its name, returns the same shared instance on every call rather than creating one.
     */
    public static TmAssistantLocalSource newInstance() {
        return INSTANCE;
    }

    private TmAssistantLocalSource() {
        DBHelper dbHelper = new DBHelper(MyApplication.getInstance());
        SqlBrite sqlBrite = new SqlBrite.Builder().build();
        // Queries made through this wrapper run on Schedulers.io(), and its insert, update and
        // delete calls notify queries registered on the table they touched.
        this.mDatabaseHelper = sqlBrite.wrapDatabaseHelper(dbHelper, Schedulers.io());
        // Turns one cursor row into a bean. getColumnIndexOrThrow throws IllegalArgumentException
        // when a column is absent from the result, so every name read here must also appear in the
        // projection of getChatMsgs.
        mTmAssistMsgsMapperFunction = new Func1<Cursor, TmAssistantBean>() {
            @Override
            public TmAssistantBean call(Cursor c) {
                TmAssistantBean tmAssistantBean = new TmAssistantBean();
                tmAssistantBean.setId(c.getString(c.getColumnIndexOrThrow("id")));
                tmAssistantBean.setFrom_user_id(c.getString(c.getColumnIndexOrThrow("from_userid")));
                tmAssistantBean.setInsertstamp(c.getLong(c.getColumnIndexOrThrow("insertstamp")));
                tmAssistantBean.setServicestamp(c.getLong(c.getColumnIndexOrThrow("servicestamp")));
                tmAssistantBean.setChat_type(c.getString(c.getColumnIndexOrThrow("chat_type")));
                tmAssistantBean.setContent_type(c.getString(c.getColumnIndexOrThrow("content_type")));
                tmAssistantBean.setContent(c.getString(c.getColumnIndexOrThrow("content")));
                tmAssistantBean.setSend_to_userid(c.getString(c.getColumnIndexOrThrow("send_to_userid")));
                // The URLs are written straight into the object returned by getImg_url(), so the
                // bean must already hold that object; a null there would throw
                // NullPointerException here and in save.
                tmAssistantBean.getImg_url().large = c.getString(c.getColumnIndexOrThrow("large_url"));
                tmAssistantBean.getImg_url().small = c.getString(c.getColumnIndexOrThrow("small_url"));
                tmAssistantBean.setSendstatus(c.getInt(c.getColumnIndexOrThrow("sendstatus")));
                // The read flag is filled from the "readstatus" column that the query selects.
                tmAssistantBean.setReadstatus(c.getInt(c.getColumnIndexOrThrow("readstatus")));
                tmAssistantBean.setTuwen_time(c.getLong(c.getColumnIndexOrThrow("tuwen_time")));
                tmAssistantBean.setTuwen_title(c.getString(c.getColumnIndexOrThrow("tuwen_title")));
                tmAssistantBean.setLink_url(c.getString(c.getColumnIndexOrThrow("link_url")));
                return tmAssistantBean;
            }
        };
    }

    /**
     * Returns the messages where userid is either the sender or the recipient, oldest insert
     * first. With userid "7" the SQL is select id,from_userid,... from feedback_info where
     * (from_userid = ? or send_to_userid = ?) order by insertstamp, with both arguments bound to
     * "7".
     */
    public Observable<List<TmAssistantBean>> getChatMsgs(String userid) {
        String[] projection = {
                "id",
                "from_userid",
                "insertstamp",
                "servicestamp",
                "chat_type",
                "content_type",
                "content",
                "send_to_userid",
                "large_url",
                "small_url",
                "sendstatus",
                "readstatus",
                "tuwen_title",
                "tuwen_time",
                "link_url",

        };

        String sql = String.format("select %s from %s where (%s = ? or %s = ?) order by %s",
                TextUtils.join(",", projection),
                "feedback_info",
                "from_userid",
                "send_to_userid",
                "insertstamp");

        LogUtils.d(TAG, "test chat query:" + sql);
        // The first argument tells SqlBrite which table's writes rerun the query. mapToList
        // applies the mapper to each row and gives an empty list when nothing matches.
        return mDatabaseHelper.createQuery("feedback_info", sql, userid, userid)
                .mapToList(mTmAssistMsgsMapperFunction);
    }

    public long save(TmAssistantBean tmAssistantBean) {
        ContentValues cv = new ContentValues();
        cv.put("id", tmAssistantBean.getId());
        cv.put("from_userid", tmAssistantBean.getFrom_user_id());
        cv.put("insertstamp", tmAssistantBean.getInsertstamp());
        cv.put("servicestamp", tmAssistantBean.getServicestamp());
        cv.put("chat_type", tmAssistantBean.getChat_type());
        cv.put("content_type", tmAssistantBean.getContent_type());
        cv.put("content", tmAssistantBean.getContent());
        cv.put("send_to_userid", tmAssistantBean.getSend_to_userid());
        cv.put("large_url", tmAssistantBean.getImg_url().large);
        cv.put("small_url", tmAssistantBean.getImg_url().small);
        cv.put("sendstatus", tmAssistantBean.getSendstatus());
        cv.put("tuwen_title",tmAssistantBean.getTuwen_title());
        cv.put("tuwen_time",tmAssistantBean.getTuwen_time());
        cv.put("link_url",tmAssistantBean.getLink_url());
        LogUtils.d(TAG, "insert TmAssistantBean:" + cv.toString());
        // CONFLICT_REPLACE makes SQLite delete any existing row that clashes on a unique
        // constraint and then insert this one, so saving a message with the same key again
        // overwrites it.
        long result = mDatabaseHelper.insert("feedback_info", cv, SQLiteDatabase.CONFLICT_REPLACE);
        // insert returns the new row id, or -1 when the insert fails, and this check tells the two
        // apart.
        if (result > 0) {
            LogUtils.e(TAG, "insert successful");
        } else {
            LogUtils.e(TAG, "insert failure");
        }
        return result;
    }

    public void delAllTmAssistantMsgs() {
        // A null where clause deletes every row. The count is 0 when the table was already empty,
        // and that case is logged as failure.
        int result = mDatabaseHelper.delete("feedback_info", null);
        if (result > 0) {
            LogUtils.e(TAG, "test clearCache delete table successful");
        } else {
            LogUtils.e(TAG, "test clearCache delete table failure");
        }
    }

    public void deleteTmAssistantChat(long loginUserId, String chatId) {
        String selection = "id = ? ";
        String[] selectionArgs = {chatId};
        // Removes only the row whose id equals chatId, and a count of 0 means no such row existed.
        int result = mDatabaseHelper.delete("feedback_info", selection, selectionArgs);
        if (result > 0) {
            LogUtils.e(TAG, "delete chat msg  success");
        } else {
            LogUtils.e(TAG, "delete chat msg  success fail");
        }
    }

    public int updateDataUrl(String id, String smallurl, String largeurl) {
        ContentValues cv = new ContentValues();
        // A null or empty URL is left out of the values, so that column keeps its stored value and
        // only the URLs given are overwritten.
        if (!Utils.isEmpty(smallurl)) {
            cv.put("small_url", smallurl);
        }

        if (!Utils.isEmpty(largeurl)) {
            cv.put("large_url", largeurl);
        }
        String where = "id=?";
        // The result is the number of rows matched by id, so 0 means no message has that id.
        int result = mDatabaseHelper.update("feedback_info", cv, where, id);
        if (result > 0) {
            LogUtils.d(TAG, "updateDataUrl success:" + result);
        } else {
            LogUtils.d(TAG, "updateDataUrl failed:" + result);
        }
        return result;
    }

    public int updateDataAck(String id, String ackid, int sendflag, long timestamp) {
        ContentValues cv = new ContentValues();
        // Zero means "no value" here: a sendflag or timestamp of 0 leaves that column unchanged,
        // so a send status of 0 can never be written through this method.
        if (sendflag != 0) {
            cv.put("sendstatus", sendflag);
        }

        if (timestamp != 0) {
            cv.put("servicestamp", timestamp);
        }

        String where = "id=?";
        int result = mDatabaseHelper.update("feedback_info", cv, where, id);
        if (result > 0) {
            LogUtils.d(TAG, "updateDataAck success:" + result);
        } else {
            LogUtils.d(TAG, "updateDataAck failed:" + result);
        }
        return result;
    }
}
