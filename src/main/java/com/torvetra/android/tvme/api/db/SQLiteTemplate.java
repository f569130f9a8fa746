/*
 * Wraps an SQLiteOpenHelper with helpers for deleting, updating, counting, inserting and reading
 * rows. Each write runs in its own transaction on the writable database, and each read uses the
 * readable one. Objects become ContentValues by reflection in convertContentValues, which leaves
 * out ignored fields, null values and, on save or update, the primary-key column. Query results go
 * through a RowMapper supplied by the caller. The primary-key name and the ignored-field set are
 * shared state that shape every later by-id call and conversion, so set them before use.
 */
package com.torvetra.android.tvme.api.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torvetra.android.common.log.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * SQLiteTemplate
 * 
 */
public class SQLiteTemplate extends BaseDao {

	/**
	 * Source of every database handle; getDb asks it for the writable or readable database on each
	 * call, so this object holds no handle of its own.
	 */
	protected SQLiteOpenHelper mDatabaseOpenHelper;
	/** 用于指定一个或多个列，作为“主键” */
	protected String mPrimaryKey = "_id";
	/**
	 * Names of object fields that convertContentValues never writes; it stays null until
	 * addIgnoredField is first called, and null means nothing is ignored.
	 */
	protected Set<String> ignoredField = null;

	/**
	 * Constructor
	 * 
	 * @param databaseOpenHelper
	 */
	public SQLiteTemplate(SQLiteOpenHelper databaseOpenHelper) {
		this.mDatabaseOpenHelper = databaseOpenHelper;
		Logger.i("SQLiteTemplate", "new SQLiteTemplate: " + mDatabaseOpenHelper);
	}

	/**
	 * 
	 *
	 * @param databaseOpenHelper
	 * @param primaryKey
	 *            用于指定一个或多个列，作为“主键”
	 */
	public SQLiteTemplate(SQLiteOpenHelper databaseOpenHelper,
			String primaryKey) {
		this(databaseOpenHelper);
		// Replaces the default "_id"; the by-id methods and the key-skipping in
		// convertContentValues use whatever name is set here.
		this.setPrimaryKey(primaryKey);
	}

	/**
	 * 根据指定列的值，删除记录
	 * 
	 * @param tableName
	 * @param columeName
	 * @param selectionArg
	 * @return
	 */
	public synchronized int deleteByField(String tableName, String columeName,
			String selectionArg) {
		int result = 0;
		SQLiteDatabase db = this.getDb(true);
		try {
			// The change is committed only if delete returns normally; if it throws,
			// endTransaction in finally rolls it back and the exception still propagates.
			db.beginTransaction();
			// The column name goes straight into the WHERE text while the value is bound, e.g.
			// column "module" and value "movie" give "module = ? " with argument "movie"; the
			// number of removed rows is returned.
			result = db.delete(tableName, columeName + " = ? ",
					new String[] { selectionArg });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 根据指定列值，删除其它所有记录
	 * 
	 * @param tableName
	 * @param fieldName
	 * @param fieldValue
	 * @return
	 */
	public synchronized int deleteExceptField(String tableName,
			String fieldName, String fieldValue) {
		int result = 0;
		SQLiteDatabase db = this.getDb(true);
		try {
			db.beginTransaction();
			// Removes rows whose column differs from the value, so with value "a" rows holding "b"
			// or "c" go and rows holding "a" stay; rows where the column is NULL also stay, since
			// NULL <> 'a' is not true in SQL.
			result = db.delete(tableName, fieldName + " <> ? ",
					new String[] { fieldValue });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * 根据指定列 删除其它所有
	 * 
	 * @param tableName
	 * @param fieldName
	 * @param fieldValue
	 * @return
	 */
	public synchronized int deleteMore(String tableName, String fieldName,
			String fieldValue) {
		int result = 0;
		SQLiteDatabase db = this.getDb(true);
		try {
			db.beginTransaction();
			// Same condition and arguments as deleteExceptField, so both calls remove the same
			// rows.
			result = db.delete(tableName, fieldName + " <> ? ",
					new String[] { fieldValue });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;

	}

	/**
	 * Delete all
	 * 
	 * @param tableName
	 * @return
	 */
	public synchronized int deleteAll(String tableName) {
		int result = 0;
		SQLiteDatabase db = this.getDb(true);
		try {
			db.beginTransaction();
			// A null where clause makes delete remove every row and return how many were removed.
			result = db.delete(tableName, null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * @see #deleteByField(String, String, String)
	 * @param tableName
	 * @param pkValue
	 * @return
	 */
	public int deleteById(String tableName, String pkValue) {
		// Deletes rows whose column named by the current mPrimaryKey equals pkValue.
		return this.deleteByField(tableName, mPrimaryKey, pkValue);
	}

	/**
	 * 
	 * 
	 * @param tableName
	 * @param pkValue
	 * @param values
	 * @return
	 */
	public synchronized int updateById(String tableName, String pkValue,
			ContentValues values) {
		int result = 0;
		SQLiteDatabase db = this.getDb(true);
		try {
			db.beginTransaction();
			// Returns the number of rows changed, 0 when no row has that key; columns absent from
			// values keep their old contents.
			result = db.update(tableName, values, mPrimaryKey + "=?",
					new String[] { pkValue });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * @see #isExistsByField(String, String, String)
	 * @param tableName
	 * @param pkValue
	 * @return
	 */
	public boolean isExistsById(String tableName, String pkValue) {
		return this.isExistsByField(tableName, mPrimaryKey, pkValue);
	}

	/**
	 * 判断指定field值的记录是否存在
	 * 
	 * @param tableName
	 *            表名
	 * @param fieldName
	 *            要检测的字段名称
	 * @param fieldValue
	 *            要检测的字段值
	 * @return 是否已存在
	 */
	public boolean isExistsByField(String tableName, String fieldName,
			String fieldValue) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(*) FROM ").append(tableName).append(" WHERE ")
				.append(fieldName).append(" =?");
		// The value is bound to the placeholder, and isExistsBySQL turns the count into true when
		// at least one row matches.
		return this.isExistsBySQL(sql.toString(), new String[] { fieldValue });
	}

	/**
	 * Runs any query and returns the first column of its first row as an int, or 0 when the query
	 * yields no rows, so the SQL should select a number first.
	 */
	public int getTableCount(String sql, String... selectionArgs) {
		int result = 0;
		SQLiteDatabase db = this.getDb(false);
		Cursor c = db.rawQuery(sql, selectionArgs);
		try {
			if (c.moveToFirst()) {
				result = c.getInt(0);
			}
		} finally {
			c.close();
		}
		return result;

	}

	/**
	 * 通过含有条件的sql语句进行查询
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public boolean isExistsBySQL(String sql, String[] selectionArgs) {
		boolean result = false;
		SQLiteDatabase db = this.getDb(false);
		Cursor c = db.rawQuery(sql, selectionArgs);
		try {
			// An empty result leaves result false; otherwise only a positive first column in the
			// first row gives true.
			if (c.moveToFirst()) {
				if (c.getInt(0) > 0) {
					result = true;
				} else {
					result = false;
				}
			}
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * 保存实体
	 * 
	 * @param tableName
	 * @param obj
	 * @return
	 */
	public synchronized boolean saveObject(String tableName, Object obj) {

		SQLiteDatabase db = this.getDb(true);
		try {
			db.beginTransaction();
			// The key field is left out of the values; insert reports failure as -1, which becomes
			// false, and the transaction is still marked successful because insert returns rather
			// than throws.
			long result = db.insert(tableName, null,
					convertContentValues(obj, true));
			db.setTransactionSuccessful();

			return result == -1 ? false : true;
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * 保存实体
	 * 
	 * @param tableName
	 * @param obj
	 * @return
	 */
	public synchronized int saveObjectResultInt(String tableName, Object obj) {
		long result = 0;
		SQLiteDatabase db = this.getDb(true);
		try {
			db.beginTransaction();
			// The new row id is returned narrowed to int, or -1 when insert fails.
			result = db.insert(tableName, null,
					this.convertContentValues(obj, true));
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return (int) result;
	}

	/**
	 * 根据对象的主键更新
	 * 
	 * @param tableName
	 * @param obj
	 * @return
	 */
	public synchronized boolean updateObject(String tableName, Object obj) {
		SQLiteDatabase db = this.getDb(true);
		// beginTransaction is called before try here, so endTransaction in finally always pairs
		// with a started transaction.
		db.beginTransaction();
		try {
			// Takes the key value from the object's field named like mPrimaryKey; a missing field
			// or a null value throws, is caught below and gives false.
			Field pkField = getFieldByName(obj.getClass(), mPrimaryKey);
			String pkValue = pkField.get(obj).toString();
			// An empty key string returns false without marking success, so endTransaction rolls
			// back the empty transaction.
			if (TextUtils.isEmpty(pkValue)) {
				return false;
			}

			// The key column is skipped in the values, so only the other non-null fields are
			// written and null fields leave their columns as they were.
			int result = db.update(tableName, convertContentValues(obj, true),
					mPrimaryKey + " = ?", new String[] { pkValue });
			db.setTransactionSuccessful();

			return result > 0;
		} catch (Exception e) {
			Logger.e("SQLiteTemplate", e.toString());
			return false;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 向指定表，保存多条对象
	 * 
	 * @param tableName
	 * @param objs
	 * @return
	 */
	public synchronized boolean saveObjects(String tableName, List<?> objs) {
		// A null or empty list returns false before the database is opened.
		if (objs == null || objs.isEmpty())
			return false;

		boolean result = false;
		SQLiteDatabase db = this.getDb(true);
		try {
			db.beginTransaction();
			// Walks the list from last to first, so [a, b, c] inserts c, then b, then a; all
			// inserts share one transaction and commit together.
			for (int i = objs.size() - 1; i >= 0; i--) {
				Object obj = objs.get(i);
				long rowID = db.insert(tableName, null,
						this.convertContentValues(obj, true));
				// A failed insert is only logged; the method returns true if at least one object
				// was stored.
				if (-1 == rowID) {
					Logger.i("SQLiteTemplate", "cann't insert the tweet : " + obj.toString());
				} else {
					result = true;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		return result;
	}

	/**
	 * 把一个对象转换成ContentValues
	 * 
	 * @param obj
	 * @param skipPrimaryKey
	 *            在转换成ContentValues的过程中，是否需要跳过主键
	 * @return
	 */
	protected ContentValues convertContentValues(Object obj,
			boolean skipPrimaryKey) {
		// Each field that getFields gives for the object's class becomes a column named after the
		// field.
		Field[] fields = getFields(obj.getClass());
		ContentValues v = new ContentValues();
		for (Field field : fields) {
			if (null != ignoredField && ignoredField.contains(field.getName())) {
				continue;
			}

			try {
				// With skipPrimaryKey false every field is written; with true, fields named
				// mPrimaryKey or "_id" are left out, so "_id" is skipped even when another key
				// name is set.
				if (!skipPrimaryKey
						|| !(field.getName().equals(mPrimaryKey) || field
								.getName().equals("_id"))) {
					// Null-valued fields are not put, so inserts leave those columns to their
					// defaults and updates leave them unchanged.
					if (field.get(obj) != null) {
						// A Date is stored as its epoch milliseconds; any other value is stored as
						// its toString text, e.g. an Integer 5 becomes "5".
						if (field.get(obj) instanceof Date) {
							v.put(field.getName(),
									((Date) field.get(obj)).getTime());
						} else {
							v.put(field.getName(), field.get(obj).toString());
						}
					}
				}
			} catch (Exception e) {
				Logger.e("SQLiteTemplate", e.toString());
			}
		}
		return v;
	}

	/**
	 * 查询并返回一个对象
	 * 
	 * @param rowMapper
	 * @param table
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		T result = null;
		SQLiteDatabase db = this.getDb(false);
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
		try {
			if (c.moveToFirst()) {
				// Only the first row is mapped, and the row count of the whole result is passed as
				// rowNum; no rows give null.
				result = rowMapper.mapRow(c, c.getCount());
			}
		} finally {
			c.close();
		}
		return result;
	}

	/**
	 * Raw-SQL form of the single-row query above, returning null when the query yields no rows.
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql,
			String... selectionArgs) {
		T result = null;
		SQLiteDatabase db = this.getDb(false);
		Cursor c = db.rawQuery(sql, selectionArgs);
		try {
			if (c.moveToFirst()) {
				result = rowMapper.mapRow(c, c.getCount());
			}
		} finally {
			c.close();
		}

		return result;
	}

	/**
	 * 查询并返回一个对象List
	 * 
	 * @param rowMapper
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql,
			String... selectionArgs) {
		List<T> objs = new ArrayList<T>();
		SQLiteDatabase db = this.getDb(false);
		Cursor c = db.rawQuery(sql, selectionArgs);
		try {
			// The cursor starts before the first row, so every row is mapped in cursor order, each
			// with rowNum 1; no rows give an empty list, never null.
			while (c.moveToNext()) {
				objs.add(rowMapper.mapRow(c, 1));
			}
		} finally {
			c.close();
		}

		return objs;
	}

	/**
	 * Same mapping loop as the raw-SQL form but built from query parts; limit is passed as text,
	 * e.g. "10".
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String table,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		List<T> objs = new ArrayList<T>();
		SQLiteDatabase db = this.getDb(false);
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);

		try {
			while (c.moveToNext()) {
				objs.add(rowMapper.mapRow(c, 1));
			}
		} finally {
			c.close();
		}

		return objs;
	}

	/**
	 * 获取主键名称
	 * 
	 * @return the primaryKey
	 */
	public String getPrimaryKey() {
		return mPrimaryKey;
	}

	/**
	 * 设置主键名称
	 * 
	 * @param primaryKey
	 *            the primaryKey to set
	 */
	public void setPrimaryKey(String primaryKey) {
		this.mPrimaryKey = primaryKey;
	}

	/**
	 * 获取忽略字段
	 * 
	 * @return the ignoredField
	 */
	public Set<String> getIgnoredField() {
		return ignoredField;
	}

	/**
	 * 添加忽略字段
	 * 
	 * @param fieldName
	 *            the field name
	 */
	public void addIgnoredField(String fieldName) {
		// The set is created on the first add, and adding a name twice keeps one entry.
		if (ignoredField == null) {
			ignoredField = new HashSet<String>();
		}
		ignoredField.add(fieldName);
	}

	/**
	 * true returns the helper's writable database, false its readable one.
	 */
	public SQLiteDatabase getDb(boolean writeable) {
		return writeable ? mDatabaseOpenHelper.getWritableDatabase()
				: mDatabaseOpenHelper.getReadableDatabase();
	}
}
