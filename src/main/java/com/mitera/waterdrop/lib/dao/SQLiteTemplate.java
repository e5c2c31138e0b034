/*
 * A data-access helper over an SQLiteOpenHelper. Its write methods are synchronized on the
 * template and wrap each call in a transaction, while reads open a cursor, map rows through a
 * RowMapper and always close the cursor. Objects are written through convertContentValues, which
 * reflects over fields via BaseDao and leaves out the primary key and any ignored field names. The
 * primary key column defaults to _id and is used by the ById methods and by updateObject.
 */
package com.mitera.waterdrop.lib.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SQLiteTemplate extends BaseDao {

	protected SQLiteOpenHelper mDatabaseOpenHelper;

	/**
	 * Changing this with setPrimaryKey retargets deleteById, updateById, isExistsById and
	 * updateObject. It also changes which field convertContentValues leaves out.
	 */
	protected String mPrimaryKey = _ID;

	/**
	 * Stays null until addIgnoredField is called; the names in it are never written by
	 * convertContentValues.
	 */
	protected Set<String> ignoredField = null;

	public SQLiteTemplate(SQLiteOpenHelper databaseOpenHelper) {
		mDatabaseOpenHelper = databaseOpenHelper;
		// Opening the database here also triggers BaseDBManager-style creation on first use.
		// Write-ahead logging is enabled on both handles.
		mDatabaseOpenHelper.getWritableDatabase().enableWriteAheadLogging();
		mDatabaseOpenHelper.getReadableDatabase().enableWriteAheadLogging();
		Logger.i("new SQLiteTemplate: " + mDatabaseOpenHelper);
	}

	public SQLiteTemplate(SQLiteOpenHelper databaseOpenHelper, String pk) {
		this(databaseOpenHelper);
		this.setPrimaryKey(pk);
	}

	/**
	 * Despite its name, whereClause is one column name. deleteByField("t", "name", "x") deletes
	 * rows where name = ? is bound to "x", and returns the number of rows deleted.
	 */
	public synchronized int deleteByField(String tableName, String whereClause, String whereArgs) {
		int res = 0;
		SQLiteDatabase db = getDb(true);
		try {
			db.beginTransaction();
			res = db.delete(tableName, whereClause + " = ? ", new String[] { whereArgs });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return res;
	}

	public synchronized int deleteByFields(String tableName, String[] whereClauses, String[] whereArgs) {
		int res = 0;
		SQLiteDatabase db = getDb(true);
		try {
			db.beginTransaction();
			String whereClause = "";
			int j = 0;
			for (String wc : whereClauses) {
				if (j == 0) {
					// The first column contributes wc and " = ?"; each later one contributes " and
					// ", wc, " = ?". Arguments bind to the ? marks in array order.
					whereClause = StringUtils.join(whereClause, wc, " = ?");
				} else {
					whereClause = StringUtils.join(whereClause, " and ", wc, " = ?");
				}
				j++;
			}
			res = db.delete(tableName, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return res;
	}

	public int deleteById(String tableName, String value) {
		int res = 0;
		res = deleteByField(tableName, mPrimaryKey, value);
		return res;
	}

	public synchronized int updateById(String tableName, String id, ContentValues cv) {
		int res = 0;
		SQLiteDatabase db = getDb(true);
		try {
			db.beginTransaction();
			// Returns the number of rows changed, 0 when no row has this id.
			res = db.update(tableName, cv, mPrimaryKey + "=?", new String[] { id });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return res;
	}

	public boolean isExistsById(String tableName, String value) {
		boolean res = false;
		res = isExistsByField(tableName, mPrimaryKey, value);
		return res;
	}

	public boolean isExistsByField(String tableName, String where, String value) {
		final StringBuilder sql = new StringBuilder();
		// Table and column names are concatenated into the SQL, while the value is bound as an
		// argument.
		sql.append("SELECT COUNT(*) FROM ").append(tableName).append(" WHERE ").append(where).append(" =?");
		boolean res = isExistsBySQL(sql.toString(), new String[] { value });
		return res;
	}

	/**
	 * Returns the first column of the first row, or 0 when the query yields no rows, so the SQL
	 * should select a count.
	 */
	public int getTableCount(String sql, String... values) {
		int res = 0;
		SQLiteDatabase db = getDb(false);
		Cursor c = db.rawQuery(sql, values);
		try {
			if (c.moveToFirst()) {
				res = c.getInt(0);
			}
		} finally {
			c.close();
		}
		return res;
	}

	public boolean isExistsBySQL(String sql, String[] values) {
		boolean res = false;
		SQLiteDatabase db = getDb(false);
		Cursor c = db.rawQuery(sql, values);
		try {
			if (c.moveToFirst()) {
				// True only when the first column of the first row is above 0; no rows gives
				// false.
				res = c.getInt(0) > 0 ? true : false;
			}
		} finally {
			c.close();
		}
		return res;
	}

	public synchronized boolean saveObject(String tabNmame, Object obj) {
		SQLiteDatabase db = getDb(true);
		boolean res = true;
		try {
			db.beginTransaction();
			// Insert returns -1 on failure, which becomes false; the transaction is still marked
			// successful.
			long rowId = db.insert(tabNmame, null, convertContentValues(obj, true));
			res = (rowId == -1) ? false : true;
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return res;
	}

	public synchronized int saveObjectResultInt(String tabNmame, Object obj) {
		SQLiteDatabase db = getDb(true);
		long res = 0;
		try {
			db.beginTransaction();
			// Returns the new row id, or -1 on failure; the cast to int wraps ids above
			// Integer.MAX_VALUE.
			res = (int) db.insert(tabNmame, null, convertContentValues(obj, true));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return (int) res;
	}

	public synchronized boolean updateObject(String tableName, Object obj) {
		boolean res = true;
		SQLiteDatabase db = getDb(true);
		try {
			db.beginTransaction();
			Field f = getFieldByName(obj.getClass(), mPrimaryKey);
			// A null key value throws, which the catch turns into false; an empty key returns
			// false before anything is written. Either way endTransaction still runs in finally.
			String val = f.get(obj).toString();
			if (TextUtils.isEmpty(val)) {
				return false;
			}
			int rsc = db.update(tableName, convertContentValues(obj, true), mPrimaryKey + " = ?",
					new String[] { val });
			res = (rsc == -1) ? false : true;
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.exception(e);
			return false;
		} finally {
			db.endTransaction();
		}
		return res;
	}

	public synchronized boolean saveObjects(String tabNmame, List<?> mList) {
		int res = 0;
		if (mList == null || mList.isEmpty()) {
			return false;
		}
		SQLiteDatabase db = getDb(true);
		try {
			db.beginTransaction();
			// Walks the list backwards, so rows are inserted in reverse list order. Each failed
			// insert is logged and skipped, and the result is true if at least one row went in.
			for (int i = mList.size() - 1; i >= 0; i--) {
				Object obj = mList.get(i);
				long rowId = db.insert(tabNmame, null, convertContentValues(obj, true));
				if (-1 == rowId) {
					Logger.e("cann't insert the tweet : " + obj.toString());
				} else {
					res++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		boolean rs = (res > 0) ? true : false;
		return rs;
	}

	protected ContentValues convertContentValues(Object entity, boolean hasPrivkey) {
		Field[] fields = getFields(entity.getClass());
		ContentValues v = new ContentValues();
		for (Field field : fields) {
			if (ignoredField != null && ignoredField.contains(field.getName())) {
				continue;
			}
			try {
				if (hasPrivkey) {
					// With hasPrivkey true, both the configured key and _id are left out, so an
					// insert lets the database assign the id.
					if (field.getName().equals(mPrimaryKey) || field.getName().equals(_ID))
						continue;
				}
				if (field.get(entity) != null) {
					if (field.get(entity) instanceof Date) {
						// A Date is stored as epoch milliseconds, and other values as their
						// toString text. A null field is omitted, so an update leaves that column
						// unchanged.
						v.put(field.getName(), ((Date) field.get(entity)).getTime());
					} else {
						v.put(field.getName(), field.get(entity).toString());
					}
				}
			} catch (Exception e) {
				Logger.exception(e);
			}
		}
		return v;
	}

	public <T> T queryForObject(RowMapper<T> rowMapper, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		SQLiteDatabase db = getDb(false);
		T row = null;
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			if (c.moveToFirst()) {
				// Maps only the first row; the rowNum passed is the total row count, not the row
				// index.
				row = rowMapper.mapRow(c, c.getCount());
			}
		} finally {
			c.close();
		}
		return row;
	}

	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String... values) {
		SQLiteDatabase db = getDb(false);
		T row = null;
		Cursor c = db.rawQuery(sql, values);
		try {
			if (c.moveToFirst()) {
				row = rowMapper.mapRow(c, c.getCount());
			}
		} finally {
			c.close();
		}
		return row;
	}

	public void execSQLstr(String sql) {
		SQLiteDatabase db = getDb(true);
		try {
			db.beginTransaction();
			// If execSQL throws, endTransaction runs without the success mark, which rolls back,
			// and the exception reaches the caller.
			db.execSQL(sql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String... values) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = getDb(false);
		Cursor c = db.rawQuery(sql, values);
		try {
			while (c.moveToNext()) {
				// Every row is mapped with rowNum fixed at 1.
				list.add(rowMapper.mapRow(c, 1));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		SQLiteDatabase db = getDb(false);
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		try {
			while (c.moveToNext()) {
				list.add(rowMapper.mapRow(c, 1));
			}
		} finally {
			c.close();
		}
		return list;
	}

	public String getPrimaryKey() {
		return mPrimaryKey;
	}

	public void setPrimaryKey(String pk) {
		mPrimaryKey = pk;
	}

	public Set<String> getIgnoredField() {
		return ignoredField;
	}

	public void addIgnoredField(String field) {
		if (ignoredField == null) {
			// The set is created lazily on the first call.
			ignoredField = new HashSet<String>();
		}
		ignoredField.add(field);
	}
	
	/**
	 * true gives the writable handle and false the readable one; both come from the same helper.
	 */
	public SQLiteDatabase getDb(boolean isReadWrite) {
		return isReadWrite ? mDatabaseOpenHelper.getWritableDatabase() : mDatabaseOpenHelper.getReadableDatabase();
	}
	
}
