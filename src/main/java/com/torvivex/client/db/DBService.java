package com.torvivex.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.torvivex.client.bean.CacheBean;

import java.util.ArrayList;
import java.util.List;

/**
 * db service class
 */
public class DBService extends DBBaseService {
	/**
	 * Insert BaseData to table, or update it if a record with the same cid exists
	 * 
	 * @param context
	 * @param TABLENAME
	 * @param cBean
	 * @return if success then "rawId" else -1
	 */
	public static long insertData(Context context, String TABLENAME, CacheBean cBean) {
		// With no row for this cid a new row is inserted; otherwise the existing row is updated,
		// so cid acts as a unique key without a constraint.
		Object _data = queryData(context, TABLENAME, cBean.getCid());
		if (_data != null) {
			return updateData(context, TABLENAME, cBean);
		}
		return insert(context, TABLENAME, cBean);
	}

	/**
	 * query the record which align the specified key
	 * 
	 * @param context
	 * @param TABLENAME
	 * @param cid
	 * @return
	 */
	public static Object queryData(Context context, String TABLENAME, String cid) {
		Object _base = null;
		Cursor _dbCursor = null;
		initDB(context);
		try {
			String SQL = "select * from " + TABLENAME + " where cid =?";
			_dbCursor = mDb.rawQuery(SQL, new String[] { cid });
			_base = queryObject(_dbCursor, new CacheBean());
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
	 * query the jsonData column of the records of the given type
	 * 
	 * @param context
	 * @param TABLENAME
	 * @param types
	 * @param index
	 *            -1 for all rows, otherwise the row position
	 * @param orderBy
	 * @return if query Data is null echo nothing& return null!
	 */
	public static List<String> queryTableData(Context context, String TABLENAME, String[] types, int index, String orderBy) {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		initDB(context);
		try {
			// The selection has one placeholder, so types must hold exactly one value.
			cursor = mDb.query(TABLENAME, null, "type=?", types, null, null, orderBy);
			if (cursor == null) {
				return null;
			}
			// On an empty result the cursor is already after the last row, so the loop adds
			// nothing and an empty list is returned.
			cursor.moveToFirst();
			if (index == -1) {
				while (!cursor.isAfterLast()) {
					// Column 2 is jsonData in the layout num, cid, jsonData, cacheTime, type used
					// by both tables.
					String jsonData = cursor.getString(2);
					list.add(jsonData);
					cursor.moveToNext();
				}
			} else {
				// An index beyond the result makes getString throw, and the method then returns
				// null instead of a list.
				cursor.moveToPosition(index);
				String jsonData = cursor.getString(2);
				list.add(jsonData);

			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * limit the rows of the given type: delete all if counts is 0,
	 * otherwise delete the oldest when the limit is reached
	 * 
	 * @param context
	 * @param TABLENAME
	 * @param counts
	 */
	public static void ControlTableCount(Context context, String TABLENAME, int counts, String[] types) {
		Cursor cursor = null;
		initDB(context);
		try {
			// A limit of 0 clears every row of the given type.
			if(counts == 0)
			{
				mDb.delete(TABLENAME, "type=?", types);
				return;
			}
			cursor = mDb.query(TABLENAME, null, "type=?", types, null, null, "cacheTime asc");
			if (cursor == null) {
				return;
			}
			int rawCounts = cursor.getCount();

			// When the limit is reached, one slot is freed before the next insert, for example
			// limit 5 with 5 rows deletes the oldest.
			if (rawCounts == counts || rawCounts > counts) {
				cursor.moveToPosition(0);
				// Column 3 is cacheTime; the rows are sorted ascending so position 0 is the
				// oldest.
				String cacheTime = cursor.getString(3);
				// This deletes by cacheTime alone, so rows of any type with the same time are
				// removed too.
				mDb.delete(TABLENAME, "cacheTime=?", new String[] { cacheTime });
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * update the record's columns which align the specified key
	 * 
	 * @param context
	 * @param TABLENAME
	 * @param cBean
	 * @return if success the number of updated rows else -1
	 */
	public static long updateData(Context context, String TABLENAME, CacheBean cBean) {
		long rawId = -1;
		ContentValues _ValueMap = null;
		initDB(context);
		try {
			_ValueMap = getContentValues(cBean);
			// Rows are matched by cid; a return value of 0 means no row had that cid.
			rawId = mDb.update(TABLENAME, _ValueMap, "cid=?", new String[] { cBean.getCid() });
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
	 * delete all cache data
	 * 
	 */
	public static int delete(Context context, String TABLENAME) {
		int cnt = -1;
		initDB(context);
		try {
			cnt = mDb.delete(TABLENAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cnt;
	}
}
