package com.torvivex.client.db;

import android.content.Context;

import com.torvivex.client.bean.CacheBean;

import java.util.List;

/**
 * db service class
 */
public class TorvivexDBService extends DBService {
	/**
	 * The column order matches tbl_forum, because DBService reads jsonData and cacheTime by column
	 * position.
	 */
	public static String TABLENAME = "tbl_torvivex";
	/**
	 * Run by onCreate and onUpgrade, so a version 1 database gains this table on upgrade.
	 */
	public static String FORUM_TBL = "create table if not exists " + TABLENAME
			+ "(num integer primary key autoincrement, cid text null, jsonData text null, cacheTime text null, type text null);";

	/**
	 * Insert BaseData to table
	 * 
	 * @param context
	 * @param cBean
	 * @return if success then "rawId" else -1
	 */
	public static long insertData(Context context, CacheBean cBean) {
		// Calls the DBService overload with the table name, so inserts go to tbl_torvivex and replace
		// rows with the same cid.
		return insertData(context, TABLENAME, cBean);
	}

	/**
	 * query the record which align the specified key
	 * 
	 * @param context
	 * @param cid
	 * @return
	 */
	public static Object queryData(Context context, String cid) {
		return queryData(context, TABLENAME, cid);
	}

	/**
	 * query the jsonData column of the records of the given type
	 * 
	 * @param context
	 * @param types
	 * @param index
	 * @param orderBy
	 * @return if query Data is null echo nothing& return null!
	 */
	public static List<String> queryTableData(Context context, String[] types, int index, String orderBy) {
		// Types must hold one value; an index of -1 returns every matching jsonData in orderBy
		// order.
		return queryTableData(context, TABLENAME, types, index, orderBy);
	}

	/**
	 * limit the rows of the given type
	 * 
	 * @param context
	 * @param counts
	 * @param types
	 */
	public static void ControlTableCount(Context context, int counts, String[] types) {
		// A count of 0 clears every row of the type; otherwise the oldest rows are deleted when
		// the limit is reached.
		ControlTableCount(context, TABLENAME, counts, types);
	}

	/**
	 * update the record's columns which align the specified key
	 * 
	 * @param context
	 * @param cBean
	 * @return if success the number of updated rows else -1
	 */
	public static long updateData(Context context, CacheBean cBean) {
		return updateData(context, TABLENAME, cBean);
	}

	/**
	 * delete all cache data
	 */
	public static int delete(Context context) {
		return delete(context, TABLENAME);
	}
}
