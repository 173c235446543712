/*
 * Base class for data-access objects: the constructor opens a writable SQLite database through
 * DBHelper, and subclasses use it via the protected db field or getDB().
 */
package com.evrovan.teemo.r1.datasource.source.local.social;

import android.database.sqlite.SQLiteDatabase;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.datasource.source.local.database.DBHelper;

public class BaseDao {
	public final static String TAG = BaseDao.class.getSimpleName();

	private final static String DB_NAME = "r1.db";
	private final static int DB_VERSION = 3;
	private DBHelper myDatabaseHeper;
	protected SQLiteDatabase db;

	public BaseDao() {
        myDatabaseHeper = new DBHelper(MyApplication.getInstance());
        // This runs in the constructor, so every subclass instance builds its own DBHelper and has
        // an open database before any query method runs.
        db = myDatabaseHeper.getWritableDatabase();
	}

	public SQLiteDatabase getDB() {
		return db;
	}
}
