/*
 * Opens the SQLite database "forumindex.db" through a nested SQLiteOpenHelper and passes its
 * writable handle to DBBaseService, whose static methods all run on it. One shared instance is
 * kept; openDB must run before the services work, and close releases both the handle and the
 * helper.
 */
package com.torvivex.client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ForumDB {
	public static ForumDB _instance = null;
	private static final String DATABASE_NAME = "forumindex.db";
	/**
	 * Raising this number makes existing installs run onUpgrade on next open.
	 */
	private static final int DATABASE_VERSION = 2;
	private static Context mContext;
	private DataBaseHelper mDBHelper;
	private SQLiteDatabase mDB;

	private ForumDB(Context context) {
		// Stores the application context, since the field is static and outlives any caller.
		mContext = context.getApplicationContext();
	}

	public static ForumDB createInstance(Context context) {
		if (_instance == null)
			_instance = new ForumDB(context);
		return _instance;
	}

	public static ForumDB getInstance(Context context) {
		if (_instance == null)
			_instance = new ForumDB(context);
		return _instance;
	}

	public void openDB() {
		try {
			mDBHelper = new DataBaseHelper(mContext);
			// Creating tables through onCreate or onUpgrade happens here; on failure mDB stays
			// null and DBBaseService is not given a handle.
			mDB = mDBHelper.getWritableDatabase();
			DBBaseService.init(mDB);
			DBBaseService.init(mDB);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isOpen() {
		// Returns false when openDB has not run or close has already cleared mDB.
		return mDB != null && mDB.isOpen();
	}

	public void close() {
		try {
			if (mDB != null && mDB.isOpen()) {
				mDB.close();
				mDB = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mDBHelper != null) {
				mDBHelper.close();
				mDBHelper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class DataBaseHelper extends SQLiteOpenHelper {
		public DataBaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates both cache tables on a fresh install.
			db.execSQL(ForumDBService.FORUM_TBL);
			db.execSQL(TorvivexDBService.FORUM_TBL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 2 only adds tbl_torvivex; "if not exists" keeps this harmless when it is
			// already there.
			db.execSQL(TorvivexDBService.FORUM_TBL);
		}
	}

}
