/*
 * Keeps one emoji package and its emoji entries in two SQLite tables, emoji_package and
 * emoji_info, through a sqlbrite BriteDatabase wrapped around DBHelper. updateEmojiPackandInfo
 * writes a package row, then inserts, replaces or deletes emoji rows according to each emoji's
 * type. The read methods take the first package row and attach its emojis sorted by the orders
 * column. Blocking reads close their own cursors. getEmojiInfo returns a live sqlbrite query that
 * emits again whenever emoji_info is changed through this same BriteDatabase, so writes must go
 * through mDatabaseHelper for observers to see them.
 */
package com.evrovan.teemo.r1.data.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.data.source.local.database.DBHelper;
import com.evrovan.teemo.r1.data.source.remote.data.EmojiBean;
import com.evrovan.teemo.r1.data.source.remote.data.EmojiPackageBean;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@NBSInstrumented
public class EmojiLocalDataSource {

    private static final String TAG = "EmojiLocalDataSource";
    /**
     * Singleton instance.
     */
    private static EmojiLocalDataSource INSTANCE;

    private Func1<Cursor, EmojiPackageBean> mEmojiPackageMapperFunction;
    /**
     * Maps the cursor's current emoji_info row to an EmojiBean, including the type column;
     * getEmojiInfo uses it.
     */
    private Func1<Cursor, EmojiBean> mEmojiBeanMapperFunction;

    public EmojiPackageBean emojiPackageBean = new EmojiPackageBean();

    /**
     * Created once for the singleton; sqlbrite delivers query notifications on Schedulers.io().
     */
    private final BriteDatabase mDatabaseHelper;

    private EmojiLocalDataSource(@NonNull Context context) {
        DBHelper dbHelper = new DBHelper(context);
        SqlBrite sqlBrite = SqlBrite.create();
        mDatabaseHelper = sqlBrite.wrapDatabaseHelper(dbHelper, Schedulers.io());

        mEmojiPackageMapperFunction = new Func1<Cursor, EmojiPackageBean>() {
            @Override
            public EmojiPackageBean call(Cursor cursor) {
                emojiPackageBean = new EmojiPackageBean();
                emojiPackageBean.setPackage_id(cursor.getInt(cursor.getColumnIndexOrThrow("package_id")));
                emojiPackageBean.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                emojiPackageBean.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
                return null;
            }
        };

        mEmojiBeanMapperFunction = new Func1<Cursor, EmojiBean>() {
            @Override
            public EmojiBean call(Cursor cursor) {
                EmojiBean bean = new EmojiBean();
                bean.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
                bean.setId_index(cursor.getString(cursor.getColumnIndexOrThrow("id_index")));
                bean.setTag(cursor.getString(cursor.getColumnIndexOrThrow("tag")));
                bean.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                bean.setStatic_url(cursor.getString(cursor.getColumnIndexOrThrow("static_url")));
                bean.setIndex(cursor.getInt(cursor.getColumnIndexOrThrow("orders")));
                bean.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")));
                return bean;
            }
        };

    }

    /**
     * Only the first caller's context builds the DBHelper; later calls ignore their context and
     * return the same instance.
     */
    public static EmojiLocalDataSource getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new EmojiLocalDataSource(context);
        }
        return INSTANCE;
    }

    public void updateEmojiPackandInfo(EmojiPackageBean bean) {
        ContentValues packageValus = new ContentValues();
        packageValus.put("package_id", bean.getPackage_id());
        packageValus.put("version", bean.getVersion());
        packageValus.put("name", bean.getName());
        // With CONFLICT_REPLACE, a row that clashes with a unique constraint is replaced instead
        // of making the insert fail.
        mDatabaseHelper.insert("emoji_package",
                packageValus,
                SQLiteDatabase.CONFLICT_REPLACE);
        // The package row is already written when the emoji list is null or empty; only the
        // per-emoji step is skipped.
        if (bean.getEmoticons() == null || bean.getEmoticons().size() <= 0) return;
        for (EmojiBean emojiBean : bean.getEmoticons()) {
            // id_index is the id without its last "_" suffix
            String idIndex = null;
            if (null != emojiBean && !TextUtils.isEmpty(emojiBean.id)){
                 idIndex = emojiBean.id;
                // For example "smile_03" becomes "smile". An id that has no "_" is kept whole.
                if (idIndex.lastIndexOf("_") >= 0) {
                    idIndex = idIndex.substring(0, idIndex.lastIndexOf("_"));
                }
            }
            // Null entries are skipped here, after the id_index step has left idIndex null for
            // them. An entry with an empty id is still written, with a null id_index.
            if (emojiBean == null) continue;
            ContentValues infoValues = new ContentValues();
            infoValues.put("id_index", idIndex);
            infoValues.put("id", emojiBean.getId());
            infoValues.put("package_id", bean.getPackage_id());
            infoValues.put("orders", emojiBean.getIndex());
            infoValues.put("static_url", emojiBean.getStatic_url());
            infoValues.put("tag", emojiBean.getTag());
            infoValues.put("type", emojiBean.getType());
            infoValues.put("url", emojiBean.getUrl());
            // Type 2 deletes the stored row with this id instead of writing it. Types 1, 3 and any
            // other value insert with CONFLICT_REPLACE.
            switch (emojiBean.type) {
                case 1:
                case 3:
                    mDatabaseHelper.insert("emoji_info",
                            infoValues,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    break;
                case 2:
                    mDatabaseHelper.delete("emoji_info",
                            "id=?",
                            emojiBean.getId());
                    break;
                default:
                    mDatabaseHelper.insert("emoji_info",
                            infoValues,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    break;
            }

        }
    }

    /**
     * Builds a new bean on each call. LIMIT 1 with no ORDER BY takes whichever emoji_package row
     * SQLite yields first. When the table is empty, the blank bean is returned without an
     * emoticons lookup.
     */
    public EmojiPackageBean getEmojiPackageBean(EmojiPackageBean bean) {
        EmojiPackageBean ret = new EmojiPackageBean();

        String[] queryStrs = {"package_id", "name", "version"};
        String sql = String.format("SELECT * FROM %s  limit 1",
                "emoji_package");
        Cursor cursor = null;
        try {
            cursor = mDatabaseHelper.query(sql);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    ret.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    ret.setName(cursor.getString(cursor.getColumnIndex("name")));
                    ret.setPackage_id(cursor.getInt(cursor.getColumnIndex("package_id")));
                }
                // Runs only when a package row exists, so the lookup uses a stored package_id.
                ret = getEmoticons(ret);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * The query runs synchronously on the caller's thread when this is called; the Observable only
     * emits the finished bean.
     */
    public Observable<EmojiPackageBean> getEmojiPackBean(EmojiPackageBean bean) {
        return Observable.just(getEmojiPackageBean(bean));
    }

    /**
     * Fills bean.emoticons with the package's emoji_info rows in ascending orders. The list is
     * replaced only when rows exist; otherwise the bean's emoticons are left as they were. The
     * type column is not copied, unlike in mEmojiBeanMapperFunction.
     */
    private EmojiPackageBean getEmoticons(EmojiPackageBean bean) {
        Cursor cursor = null;
        try {
            // The int package_id becomes a String selection argument; for example 7 becomes "7".
            cursor = mDatabaseHelper.query("select * from emoji_info where package_id=? order by orders", bean.getPackage_id() + "");
            if (cursor != null && cursor.getCount() > 0) {
                bean.emoticons = new ArrayList<>();
                while (cursor.moveToNext()) {
                    EmojiBean emojiBean = new EmojiBean();
                    emojiBean.id_index = cursor.getString(cursor.getColumnIndex("id_index"));
                    emojiBean.id = cursor.getString(cursor.getColumnIndex("id"));
                    emojiBean.tag = cursor.getString(cursor.getColumnIndex("tag"));
                    emojiBean.url = cursor.getString(cursor.getColumnIndex("url"));
                    emojiBean.index = cursor.getInt(cursor.getColumnIndex("orders"));
                    emojiBean.static_url = cursor.getString(cursor.getColumnIndex("static_url"));
                    bean.emoticons.add(emojiBean);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    public Observable<EmojiBean> getEmojiInfo(String name) {
        String[] queryStr = {"id",
                "id_index",
                "orders",
                "static_url",
                "tag",
                "type",
                "url"};
        String sql = String.format("select * from %s where id=?",
                "emoji_info"
        );
        // mapToOne passes one row per emission through mEmojiBeanMapperFunction. The query runs
        // again and emits after updateEmojiPackandInfo changes emoji_info.
        return mDatabaseHelper.createQuery("emoji_info", sql, name).mapToOne(mEmojiBeanMapperFunction);
    }

    public EmojiBean getEmojiInfos(String name) {
        return null;
    }

    /**
     * Same read as getEmojiPackageBean, followed by an error-level log of the version found. The
     * logged version is the bean's default when no package row exists.
     */
    public EmojiPackageBean getEmojiPackBean() {
        EmojiPackageBean ret = new EmojiPackageBean();

        String[] queryStrs = {"package_id", "name", "version"};
        String sql = String.format("SELECT * FROM %s  limit 1",
                "emoji_package");
        Cursor cursor = null;
        try {
            cursor = mDatabaseHelper.query(sql);
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    ret.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
                    ret.setName(cursor.getString(cursor.getColumnIndex("name")));
                    ret.setPackage_id(cursor.getInt(cursor.getColumnIndex("package_id")));
                }
                ret = getEmoticons(ret);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.e(TAG,"getEmojiPackBean[] get local package version==========" + ret.getVersion());
        return ret;
    }

    /**
     * Returns null when no row has this id. If several rows match, the loop overwrites the fields
     * on each pass, so the last row's values are returned; type is not read. The id is
     * concatenated with "", so a null id is sent as the text "null".
     */
    public EmojiBean getEmojiBean(String id) {
        EmojiBean ret = null;
        Cursor cursor = null;
        try {
            cursor = mDatabaseHelper.query("select * from emoji_info where id=?", id + "");
            if (cursor != null && cursor.getCount() > 0) {
                ret = new EmojiBean();
                while (cursor.moveToNext()) {
                    ret.id_index = cursor.getString(cursor.getColumnIndex("id_index"));
                    ret.id = cursor.getString(cursor.getColumnIndex("id"));
                    ret.tag = cursor.getString(cursor.getColumnIndex("tag"));
                    ret.url = cursor.getString(cursor.getColumnIndex("url"));
                    ret.index = cursor.getInt(cursor.getColumnIndex("orders"));
                    ret.static_url = cursor.getString(cursor.getColumnIndex("static_url"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

}
