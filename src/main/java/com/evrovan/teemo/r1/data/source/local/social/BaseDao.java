/*
 * Gives data-access subclasses a writable SQLite database, opened through a DBHelper built on the
 * application instance each time an object is constructed.
 */
package com.evrovan.teemo.r1.data.source.local.social;

import android.database.sqlite.SQLiteDatabase;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.data.source.local.database.DBHelper;

public class BaseDao {
    public static final String TAG = BaseDao.class.getSimpleName();

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "r1.db";

    private DBHelper myDatabaseHeper = new DBHelper(MyApplication.getInstance());
    /**
     * Field initializers run in declaration order, so the helper exists before this opens the
     * database.
     */
    protected SQLiteDatabase db = myDatabaseHeper.getWritableDatabase();


    public SQLiteDatabase getDB() {
        return db;
    }
}
