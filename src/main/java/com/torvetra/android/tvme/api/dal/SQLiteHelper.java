/*
 * Manages a SQLite database holding one cache table of text data, keyed by a unique path, with
 * each row stamped with a saveTime string. Reads go through query and querySingle. Writes go
 * through save, which picks update or insert by path, and through the delete methods. Each write
 * method runs in its own transaction and closes the database afterwards, so the next call reopens
 * it through getWritableDatabase.
 */
package com.torvetra.android.tvme.api.dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "tvme.db";
	private static final int DATABASE_VERSION = 2;
	public static final String DATA_TABLE_NAME_CACHE = "tvme_cache";
	/**
	 * This resolves to the same table name as the cache, so both CREATE statements below name one
	 * table; onCreate runs only the first.
	 */
	public static final String DATA_TABLE_NAME_COLLECT = "tvme_cache";
	/**
	 * path is UNIQUE, so inserting a second row for an existing path fails; save checks for the
	 * path first to avoid that.
	 */
	public static final String TABLE_SQL_CREATE = "CREATE TABLE "+DATA_TABLE_NAME_CACHE+" ("
			+ "_id INTEGER PRIMARY KEY," 
			+ "path TEXT NOT NULL UNIQUE," 
			+ "data TEXT NOT NULL," 
			+ "saveTime TEXT NOT NULL" 
			+ ");";
	public static final String TABLE_SQL_CREATE_COLLECTION = "CREATE TABLE "+DATA_TABLE_NAME_COLLECT+" ("
			+ "_id INTEGER PRIMARY KEY," 
			+ "path TEXT NOT NULL UNIQUE," 
			+ "data TEXT NOT NULL," 
			+ "saveTime TEXT NOT NULL" 
			+ ");";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_SQL_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and its cached rows, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + DATA_TABLE_NAME_CACHE);
		onCreate(db);
	}

	/**
	 * Matches path and saveTime exactly; the caller owns the returned cursor and must close it.
	 */
	public Cursor query(String path, String saveTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db
				.rawQuery(
						"select * from " + DATA_TABLE_NAME_CACHE + " where path = ? and saveTime = ?",
						new String[] { path, saveTime });
		return c;
	}

	public String querySingle(String path, String saveTime) {
		String data = "";
		Cursor c = query(path, saveTime);
		// Only the first matching row is read; with no match the method returns the empty string
		// it started with, never null.
		if (c.moveToNext()) {
			data = c.getString(c.getColumnIndex("data"));
		}
		c.close();
		return data;
	}

	public void insert(String path, String data, String saveTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("insert into " + DATA_TABLE_NAME_CACHE + " (path,saveTime,data) values (?,?,?)",
					new String[] { path, saveTime, data });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Looks up by path alone, so an existing row is overwritten with the new data and saveTime
	 * whatever its old saveTime was.
	 */
	public void save(String path, String data, String saveTime) {
		Cursor c = this.getWritableDatabase().rawQuery(
				"select * from " + DATA_TABLE_NAME_CACHE + " where path = ?", new String[] { path });
		if (c != null && c.moveToNext()) {
			update(path, data, saveTime);
		} else {
			insert(path, data, saveTime);
		}
		c.close();
	}

	public void update(String path, String data, String saveTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("update "+DATA_TABLE_NAME_CACHE+" set data = ? , saveTime = ? where path= ?",
					new String[] { data, saveTime, path });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}

	}

	public void deleteByPath(String path) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from "+DATA_TABLE_NAME_CACHE+" where path = ?",
					new String[] { path });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Removes every row whose saveTime string equals the argument exactly.
	 */
	public void deleteByTime(String saveTime) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from "+DATA_TABLE_NAME_CACHE+" where saveTime = ?",
					new String[] { saveTime });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}
}
