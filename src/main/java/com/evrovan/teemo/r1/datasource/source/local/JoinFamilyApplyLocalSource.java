/*
 * Stores join-family application notices in the SQLite table apply_info and reads them back
 * through SqlBrite. Reads return Observables from createQuery, with each row turned into a
 * NoticeTcpMessage by one shared cursor mapper. Because inserts, updates and deletes go through
 * the same BriteDatabase, open queries on apply_info emit again after each write. Each write runs
 * in its own transaction that is ended in a finally block. The two count helpers query
 * synchronously and close their cursor before returning.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.bean.tcp.data.NoticeTcpMessage;
import com.evrovan.teemo.r1.datasource.source.local.database.DBHelper;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@NBSInstrumented
public class JoinFamilyApplyLocalSource {

    /**
     * Built once in the constructor and passed to mapToList, which calls it once per result row;
     * it just delegates to getApplyOrRemove.
     */
    private Func1<Cursor, NoticeTcpMessage> mSessionMapperFunction;
    private final BriteDatabase mDatabaseHelper;

    public JoinFamilyApplyLocalSource(@NonNull Context context) {
        DBHelper databaseHelper = new DBHelper(context);
        SqlBrite sqlBrite = new SqlBrite.Builder().build();
        // Wrapping with Schedulers.io() makes the query Observables run their database work on the
        // io scheduler rather than the subscriber's thread.
        mDatabaseHelper = sqlBrite.wrapDatabaseHelper(databaseHelper, Schedulers.io());
        mSessionMapperFunction = new Func1<Cursor, NoticeTcpMessage>() {
            @Override
            public NoticeTcpMessage call(Cursor cursor) {
                return getApplyOrRemove(cursor);
            }
        };
    }

    /**
     * Reads only the row the cursor already points at and never moves it. getColumnIndexOrThrow
     * throws if a column is absent, so every query fed to this mapper must return all twelve
     * columns, which the SELECT * queries below do.
     */
    public NoticeTcpMessage getApplyOrRemove(Cursor c) {
        NoticeTcpMessage value = new NoticeTcpMessage();

        value.applybind_id = c.getString(c.getColumnIndexOrThrow("applybind_id"));
        value.chat_type = c.getString(c.getColumnIndexOrThrow("chat_type"));
        value.content = c.getString(c.getColumnIndexOrThrow("content"));
        value.family_id = c.getString(c.getColumnIndexOrThrow("familyid"));
        value.family_id = c.getString(c.getColumnIndexOrThrow("familyid"));
        value.from_user_name = c.getString(c.getColumnIndexOrThrow("from_user_name"));
        value.from_user_id = c.getString(c.getColumnIndexOrThrow("from_user_id"));
        value.from_user_photo = c.getString(c.getColumnIndexOrThrow("from_user_photo"));
        value.notice_type = c.getString(c.getColumnIndexOrThrow("notice_type"));
        value.role_name = c.getString(c.getColumnIndexOrThrow("role_name"));
        value.stamp = c.getLong(c.getColumnIndexOrThrow("stamp"));
        value.user_id = c.getString(c.getColumnIndexOrThrow("userid"));
        value.agree = c.getInt(c.getColumnIndexOrThrow("agree"));
        return value;
    }

    public Observable<List<NoticeTcpMessage>> getApplyList(String userId, String familyId) {

        String[] mProjection =
                {
                        "applybind_id",
                        "chat_type",
                        "content",
                        "familyid",
                        "from_user_id",
                        "from_user_name",
                        "from_user_photo",
                        "notice_type",
                        "role_name",
                        "stamp",
                        "agree",
                        "userid",
                };
        // Only the table and column names are formatted in; the family id is bound to the ?
        // placeholder by createQuery.
        String sql = String.format("SELECT * FROM %s WHERE %s = ?"
                , "apply_info"
                , "familyid");
        // Passing "apply_info" as the watched table is what makes this Observable emit again after
        // writes to that table through mDatabaseHelper. Each emission is the full matching list,
        // which is empty when no row has this family id.
        return mDatabaseHelper.createQuery("apply_info", sql, familyId).mapToList(mSessionMapperFunction);

    }


    /**
     * Returns a list rather than one item because nothing here prevents several rows from sharing
     * an applybind_id, and all of them would be emitted.
     */
    public Observable<List<NoticeTcpMessage>> getApplyById(String applyBindId) {

        String[] mProjection =
                {
                        "applybind_id",
                        "chat_type",
                        "content",
                        "familyid",
                        "from_user_id",
                        "from_user_name",
                        "from_user_photo",
                        "notice_type",
                        "role_name",
                        "stamp",
                        "agree",
                        "userid",
                };
        String sql = String.format("SELECT * FROM %s WHERE %s = ?"
                , "apply_info"
                , "applybind_id");
        return mDatabaseHelper.createQuery("apply_info", sql, applyBindId).mapToList(mSessionMapperFunction);
    }

    /**
     * Always adds a new row and does not look for an existing applybind_id first. isApplyIdExists
     * can be used to choose between this and updateApplys.
     */
    public void insertApplys(NoticeTcpMessage item) {
        BriteDatabase.Transaction transaction = mDatabaseHelper.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("applybind_id", item.applybind_id);
            values.put("from_user_id", item.from_user_id);
            values.put("from_user_name", item.from_user_name);
            values.put("from_user_photo", item.from_user_photo);
            values.put("notice_type", item.notice_type);
            values.put("role_name", item.role_name);
            values.put("stamp", item.stamp);
            values.put("agree", item.agree);
            values.put("familyid", item.family_id);
            values.put("chat_type", item.chat_type);
            values.put("content", item.content);
            values.put("userid", item.user_id);

            mDatabaseHelper.insert("apply_info", values);
            // Reached only if insert returned normally. If it throws, end() in the finally block
            // rolls back and the exception reaches the caller.
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    public void updateApplys(NoticeTcpMessage item) {
        BriteDatabase.Transaction transaction = mDatabaseHelper.newTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("applybind_id", item.applybind_id);
            values.put("from_user_id", item.from_user_id);
            values.put("from_user_name", item.from_user_name);
            values.put("from_user_photo", item.from_user_photo);
            values.put("notice_type", item.notice_type);
            values.put("role_name", item.role_name);
            values.put("stamp", item.stamp);
            values.put("agree", item.agree);
            values.put("familyid", item.family_id);
            values.put("chat_type", item.chat_type);
            values.put("content", item.content);
            values.put("userid", item.user_id);

            // Matches rows by applybind_id and rewrites every column, applybind_id included with
            // its same value. If no row matches, nothing is changed and no row is added.
            mDatabaseHelper.update("apply_info", values,
                    "applybind_id = ? ",
                    new String[]{item.applybind_id});
            transaction.markSuccessful();
        } finally {
            transaction.end();
        }
    }

    /**
     * Unlike the other writes, failures are caught and printed. The transaction then ends without
     * markSuccessful, so the delete is rolled back and the caller is not told.
     */
    public void deleteApply(String applyBindId) {
        BriteDatabase.Transaction transaction = mDatabaseHelper.newTransaction();
        try {
            mDatabaseHelper.delete("apply_info",
                    "applybind_id = ? ",
                    new String[]{applyBindId});
            transaction.markSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            transaction.end();
        }
    }

    public boolean isApplyIdExists(String applyBindId) {
        // a null id cannot be bound as an argument and never matches a row
        if (applyBindId == null) {
            return false;
        }
        String sql = String.format("select count(*) from %s where (%s = ? )",
                "apply_info",
                "applybind_id");
        // A count(*) query yields exactly one row, so the loop below reads that single value.
        Cursor cursor = mDatabaseHelper.query(sql, applyBindId);
        int count = 0;
        if (null != cursor) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                }
            } catch (Exception e) {
                // Any error while reading is treated as a count of 0, so the method reports false
                // rather than throwing.
                count = 0;
            }finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }

        return count>0 ? true : false;
    }

    /**
     * Returns the number of apply_info rows for a family, or 0 if the cursor is null or reading it
     * fails.
     */
    public int getJoinFamilyCount(int family_id){
        // The int is formatted straight into the SQL rather than bound. For example, 42 gives
        // "select count(*) from apply_info where (familyid = 42 )".
        String sql = String.format("select count(*) from %s where (%s = %s )",
                "apply_info",
                "familyid",family_id);
        // There are no bind arguments, and nothing is observed: this runs synchronously on the
        // caller's thread.
        Cursor cursor = mDatabaseHelper.query(sql);
        int count = 0;
        if (null != cursor) {
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                }
            } catch (Exception e) {
                count = 0;
            }finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        // This is a plain row count, with no extra filter on agree or notice_type.
        return count;
    }

}
