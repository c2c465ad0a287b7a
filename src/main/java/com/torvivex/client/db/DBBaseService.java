package com.torvivex.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * db service base class
 */
public class DBBaseService {
	/**
	 * Shared by every subclass; it stays null until ForumDB.openDB passes in the opened database,
	 * and every method here calls initDB first so the first call opens it.
	 */
	protected static SQLiteDatabase mDb;

	public DBBaseService() {

	}

	/**
	 * Init database 
	 * 
	 * @param SQLDb
	 */
	public static void init(SQLiteDatabase SQLDb) {
		mDb = SQLDb;
	}

	/**
	 * Init db object
	 */
	public static void initDB(Context context) {
		// Opens only once; if openDB fails, mDb stays null and the later calls throw inside their
		// try blocks and return their failure value.
		if (mDb == null) {
			ForumDB db = ForumDB.getInstance(context);
			db.openDB();
		}
	}

	/**
	 * Insert BaseData to tables
	 * 
	 * @param context
	 * @param TABLENAME
	 * @param bData 
	 * @return if success then "rawId" else -1
	 */
	public static long insert(Context context, String TABLENAME, Object bData) {
		long rawId = -1;
		ContentValues _ValueMap = null;
		initDB(context);
		try {
			_ValueMap = getContentValues(bData);
			// Any exception, including a null map from getContentValues, is caught and leaves
			// rawId at -1.
			rawId = mDb.insert(TABLENAME, null, _ValueMap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (_ValueMap != null) {
				_ValueMap.clear();
			}
		}
		return rawId;
	}

	/**
	 * set the "serveExist" column of all records to "true"
	 * 
	 * @param context
	 * @param TABLENAME
	 * @return if success then the number of updated rows else -1
	 */
	public static long updateServeExistState(Context context, String TABLENAME) {
		long rawId = -1;
		ContentValues _ValueMap = null;
		initDB(context);
		try {
			_ValueMap = new ContentValues();
			_ValueMap.put("serveExist", "true");
			rawId = mDb.update(TABLENAME, _ValueMap, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (_ValueMap != null) {
				_ValueMap.clear();
			}
		};
		return rawId;
	}

	/**
	 * query the first record of the table into the given object
	 * 
	 * @param context
	 * @param TABLENAME
	 * @param obj
	 * @return
	 */
	public static Object query(Context context, String TABLENAME, Object obj) {
		Object _base = null;
		Cursor _dbCursor = null;
		initDB(context);
		try {
			// The table name is joined into the SQL text, so it must be a fixed table name and
			// never outside input.
			String SQL = "select * from " + TABLENAME ;
			_dbCursor = mDb.rawQuery(SQL, null);
			// Only the first row is read, into the caller's object, which is returned filled or
			// null when the table is empty.
			_base = queryObject(_dbCursor, obj);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (_dbCursor != null) {
				_dbCursor.close();
			}
		}
		return _base;
	}

	/**
	 * build column values from the object's declared String fields,
	 * skipping null, empty and "null" values
	 * 
	 * @param obj
	 * @return the values, or null on error
	 */
	public static ContentValues getContentValues(Object obj) {
		ContentValues _ValueMap = null;
		try {
			_ValueMap = new ContentValues();
			Class<? extends Object> forclass = obj.getClass();
			Field[] fields = forclass.getDeclaredFields();
			
			for (int i = 0; i < fields.length; i++) {
				Field f = fields[i];
				f.setAccessible(true);
				String key = f.getName();
				// Every declared field must be a String; any other field type fails the cast and
				// the whole map becomes null.
				String value = (String)f.get(obj);
				// Skipped fields are left out of the map, so an update never overwrites a column
				// with an empty value.
				if (value == null || "".equals(value) || "null".equals(value)) {
					continue;
				}
				_ValueMap.put(key, value);
			}
		} catch (Exception e) {
			_ValueMap = null;
			e.printStackTrace();
		}
		return _ValueMap;
	}
	
	/**
	 * Fill the object's declared fields from the cursor's first row,
	 * matching columns by field name
	 * 
	 * @param cursor
	 * @param obj
	 * @return the filled object, or null if there is no row or on error
	 */
	public static Object queryObject(Cursor cursor, Object obj) {
		try {
			if (cursor != null && cursor.moveToFirst()) {
				Class<? extends Object> forclass = obj.getClass();
				Field[] fields = forclass.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					Field f = fields[i];
					f.setAccessible(true);
					String key = f.getName();
					// Each declared field needs a column of the same name, or
					// getColumnIndexOrThrow throws and the method returns null.
					String value = cursor.getString(cursor.getColumnIndexOrThrow(key));
					if (value == null || "".equals(value) || "null".equals(value)) {
						continue;
					}
					f.set(obj, value);
				}
				return obj;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
