/*
 * Stores emoji packages and their emojis in two SQLite tables, emoji_package and emoji_info,
 * through a single shared instance that wraps DBHelper in a SqlBrite BriteDatabase.
 * updateEmojiPackandInfo writes or replaces the package row, then inserts, replaces or deletes one
 * emoji_info row per emoji according to its type. The readers run blocking queries: they take one
 * package row and then load that package's emojis from emoji_info, ordered by the orders column.
 * getEmojiInfo instead returns a reactive SqlBrite query that is mapped to a single EmojiBean.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrovan.teemo.r1.bean.datasource.EmojiBean;
import com.evrovan.teemo.r1.bean.datasource.EmojiPackageBean;
import com.evrovan.teemo.r1.datasource.source.local.database.DBHelper;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EmojiLocalDataSource {

    /**
     * Every write and query in this class goes through this wrapper, so writes to emoji_info
     * trigger the reactive query that getEmojiInfo builds.
     */
    private final BriteDatabase mDatabaseHelper;
    private Func1<Cursor, EmojiPackageBean> mEmojiPackageMapperFunction;
    private Func1<Cursor,EmojiBean> mEmojiBeanMapperFunction;
    /**
     * Created lazily by getInstance; the Context from the first call builds the DBHelper, and
     * contexts passed on later calls are ignored.
     */
    private static EmojiLocalDataSource INSTANCE;
    private static final String TAG = "EmojiLocalDataSource";

    /**
     * Each call of mEmojiPackageMapperFunction replaces this with a fresh bean.
     */
    public EmojiPackageBean emojiPackageBean = new EmojiPackageBean();


    // Prevent direct instantiation.
    private EmojiLocalDataSource(@NonNull Context context) {
        DBHelper mDbHelper = new DBHelper(context);
        SqlBrite sqlBrite = SqlBrite.create();
        // Observables created from the wrapper with createQuery run their queries on
        // Schedulers.io().
        mDatabaseHelper = sqlBrite.wrapDatabaseHelper(mDbHelper, Schedulers.io());
        mEmojiPackageMapperFunction = new Func1<Cursor, EmojiPackageBean>() {
            @Override
            public EmojiPackageBean call(Cursor c) {
                emojiPackageBean = new EmojiPackageBean();
                emojiPackageBean.setPackage_id(c.getInt(c.getColumnIndexOrThrow("package_id")));
                emojiPackageBean.setName(c.getString(c.getColumnIndexOrThrow("name")));
                emojiPackageBean.setVersion(c.getInt(c.getColumnIndexOrThrow("version")));
                return null;
            }
        };

        // Turns the current emoji_info row into an EmojiBean and is the mapper getEmojiInfo passes
        // to mapToOne; unlike getEmoticons and getEmojiBean, it also copies the type column.
        mEmojiBeanMapperFunction = new Func1<Cursor, EmojiBean>() {
            @Override
            public EmojiBean call(Cursor c) {
                EmojiBean emojiBean = new EmojiBean();
                emojiBean.setId(c.getString(c.getColumnIndexOrThrow("id")));
                emojiBean.setId_index(c.getString(c.getColumnIndexOrThrow("id_index")));
                emojiBean.setTag(c.getString(c.getColumnIndexOrThrow("tag")));
                emojiBean.setUrl(c.getString(c.getColumnIndexOrThrow("url")));
                emojiBean.setStatic_url(c.getString(c.getColumnIndexOrThrow("static_url")));
                emojiBean.setIndex(c.getInt(c.getColumnIndexOrThrow("orders")));
                emojiBean.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                return emojiBean;
            }
        };
    }

    /**
     * The first caller's context builds the instance, and every later call returns that same
     * object.
     */
    public static EmojiLocalDataSource getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new EmojiLocalDataSource(context);
        }
        return INSTANCE;
    }


    /**
     * The package row is written before its emojis. Null entries in the emoticons list are
     * skipped, and each remaining emoji is written or deleted on its own, with no enclosing
     * transaction.
     */
    public void  updateEmojiPackandInfo(EmojiPackageBean emojiPackageBean ){
        String emoji_id_index = null;
        EmojiBean emoji = null;
        ContentValues emojipackValues = new ContentValues();
        emojipackValues.put("package_id",emojiPackageBean.getPackage_id());
        emojipackValues.put("version", emojiPackageBean.getVersion());
        emojipackValues.put("name", emojiPackageBean.getName());
        // With CONFLICT_REPLACE, saving a package that clashes with an existing row replaces that
        // row instead of failing.
        mDatabaseHelper.insert("emoji_package",emojipackValues, SQLiteDatabase.CONFLICT_REPLACE);
        if(emojiPackageBean.getEmoticons() != null && emojiPackageBean.getEmoticons().size()>0) {
            for(int i =0 ; i<emojiPackageBean.getEmoticons().size() ;i++) {
                emoji = emojiPackageBean.getEmoticons().get(i);
                // A null emoji, or one with an empty id, gets a null id_index. Null emojis are
                // then skipped, but an emoji with an empty id is still written with a null
                // id_index.
                if(emoji != null && !TextUtils.isEmpty(emoji.id)){
                    // id_index is the id up to its last underscore, e.g. "pk_a_3" gives "pk_a". An
                    // id without an underscore is kept whole.
                    emoji_id_index = emoji.id;
                    int start = emoji_id_index.lastIndexOf("_");
                    if (start >= 0) {
                        emoji_id_index = emoji_id_index.substring(0,start);
                    }

                }else{
                    emoji_id_index = null;
                }
                if (emoji == null) {
                    continue;
                }
                ContentValues emojiValues = new ContentValues();
                emojiValues.put("id_index",emoji_id_index);
                emojiValues.put("id", emoji.getId());
                emojiValues.put("package_id", emojiPackageBean.getPackage_id());
                emojiValues.put("orders", emoji.getIndex());
                emojiValues.put("static_url", emoji.getStatic_url());
                emojiValues.put("tag", emoji.getTag());
                emojiValues.put("type", emoji.getType());
                emojiValues.put("url", emoji.getUrl());

                // type 2 removes the emoji, every other type stores it
                switch (emoji.type) {
                    case 1:
                        mDatabaseHelper.insert("emoji_info", emojiValues, SQLiteDatabase.CONFLICT_REPLACE);
                        break;
                    case 2:
                        // The delete matches on id alone, so it removes the row whichever
                        // package_id it was stored under.
                        mDatabaseHelper.delete("emoji_info", "id=?", emoji.getId());
                        break;
                    case 3:
                        mDatabaseHelper.insert("emoji_info", emojiValues, SQLiteDatabase.CONFLICT_REPLACE);
                        break;
                    default:
                        mDatabaseHelper.insert("emoji_info", emojiValues, SQLiteDatabase.CONFLICT_REPLACE);

                }
            }
        }

    }


    /**
     * Reads one row from emoji_package and then fills its emoticons through getEmoticons. When the
     * table is empty, the result is a new EmojiPackageBean with no fields set here.
     */
    public EmojiPackageBean getEmojiPackageBean(EmojiPackageBean emojiPackageBean){
        EmojiPackageBean bean= new EmojiPackageBean();
        String[] projection = {
                "package_id",
                "name",
                "version" };
        String sql = String.format("SELECT * FROM %s  limit 1", "emoji_package");

        // BriteDatabase.query blocks and returns a Cursor, so this lookup runs on the caller's
        // thread.
        Cursor c = mDatabaseHelper.query(sql);
        if (c != null) {
            try{
                if(c.getCount() > 0){
                    if(c.moveToNext()){
                        bean.setVersion(c.getInt(c.getColumnIndex("version")));
                        bean.setName(c.getString(c.getColumnIndex("name")));
                        bean.setPackage_id(c.getInt(c.getColumnIndex("package_id")));
                    }
                    // getEmoticons filters by the package_id read just above, so only that
                    // package's emojis are attached.
                    bean = getEmoticons(bean);
                }
            }finally {
                if(c != null) {
                    c.close();
                }
            }
        }
        if(c != null) {
            c.close();
        }
        return bean;
    }

    /**
     * Observable.just receives a value that is already computed, so the database read happens when
     * this method is called, not when the Observable is subscribed.
     */
    public Observable<EmojiPackageBean> getEmojiPackBean(EmojiPackageBean emojiPackageBean){
        return Observable.just(getEmojiPackageBean(emojiPackageBean));
    }

    /**
     * The package id is bound as a string, so package_id 5 becomes "5" for the ? placeholder. Rows
     * come back sorted by the orders column, and the type column is not copied.
     */
    private EmojiPackageBean getEmoticons(EmojiPackageBean emojiPackageBean) {
        String sql = "select * from emoji_info where package_id=? order by orders";

        Cursor c = mDatabaseHelper.query(sql, ""+ emojiPackageBean.getPackage_id());
        if (c != null) {
            try{
                if(c.getCount() > 0){
                    // A new list is made only when rows exist; with no matching rows, the bean
                    // keeps whatever emoticons value it had.
                    emojiPackageBean.emoticons = new ArrayList<EmojiBean>();
                    while (c.moveToNext()){
                        EmojiBean emojiBean = new EmojiBean();
                        emojiBean.id_index = c.getString(c.getColumnIndex("id_index"));
                        emojiBean.id = c.getString(c.getColumnIndex("id"));
                        emojiBean.tag = c.getString(c.getColumnIndex("tag"));
                        emojiBean.url = c.getString(c.getColumnIndex("url"));
                        emojiBean.index = c.getInt(c.getColumnIndex("orders"));
                        emojiBean.static_url = c.getString(c.getColumnIndex("static_url"));
                        emojiPackageBean.emoticons.add(emojiBean);
                    }
                }
            }finally {
                if(c != null) {
                    c.close();
                }
            }
        }
        if(c != null) {
            c.close();
        }
        return emojiPackageBean;
    }


    /**
     * A SqlBrite query on the emoji_info table re-emits whenever that table changes through this
     * BriteDatabase, for example when updateEmojiPackandInfo inserts or deletes rows.
     */
    public Observable<EmojiBean> getEmojiInfo(String id ) {
        String[] projection = {
                "id",
                "id_index",
                "orders",
                "static_url",
                "tag",
                "type",
                "url" };
        String sql = String.format("select * from %s where id=?", "emoji_info");
        return mDatabaseHelper.createQuery("emoji_info", sql, id).mapToOne(mEmojiBeanMapperFunction);
    }

    public EmojiBean getEmojiInfos(String id ) {
       return null;
    }

    /**
     * Reads the same single package and its emojis as getEmojiPackageBean, then logs the version
     * at error level; with an empty table, the logged version is the bean's default.
     */
    public EmojiPackageBean getEmojiPackBean(){
        EmojiPackageBean bean= new EmojiPackageBean();
        String[] projection = {
                "package_id",
                "name",
                "version" };
        String sql = String.format("SELECT * FROM %s  limit 1", "emoji_package");

        Cursor c = mDatabaseHelper.query(sql);
        if (c != null) {
            try{
                if(c.getCount() > 0){
                    if(c.moveToNext()){
                        bean.setVersion(c.getInt(c.getColumnIndex("version")));
                        bean.setName(c.getString(c.getColumnIndex("name")));
                        bean.setPackage_id(c.getInt(c.getColumnIndex("package_id")));
                    }
                    bean = getEmoticons(bean);
                }
            }finally {
                if(c != null) {
                    c.close();
                }
            }
        }
        if(c != null) {
            c.close();
        }
        LogUtils.e(TAG,"getEmojiPackBean[] get local package version=========="+bean.getVersion());
        return bean;
    }

    /**
     * Returns null when no row has this id. If several rows share the id, each one overwrites the
     * same bean, so the last row read wins. The type column is not copied.
     */
    public EmojiBean getEmojiBean(String id){
        EmojiBean emojiBean = null;
        String sql = "select * from emoji_info where id=?";

        Cursor c = mDatabaseHelper.query(sql, ""+id);
        if (c != null) {
            try{
                if(c.getCount() > 0){
                    emojiBean = new EmojiBean();
                    while (c.moveToNext()){
                        emojiBean.id_index = c.getString(c.getColumnIndex("id_index"));
                        emojiBean.id = c.getString(c.getColumnIndex("id"));
                        emojiBean.tag = c.getString(c.getColumnIndex("tag"));
                        emojiBean.url = c.getString(c.getColumnIndex("url"));
                        emojiBean.index = c.getInt(c.getColumnIndex("orders"));
                        emojiBean.static_url = c.getString(c.getColumnIndex("static_url"));
                    }
                }
            }finally {
                if(c != null) {
                    c.close();
                }
            }

        }
        if(c != null) {
            c.close();
        }
        return emojiBean;
    }


}
