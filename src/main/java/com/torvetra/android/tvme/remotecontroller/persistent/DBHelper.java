/*
 * Opens and caches one SQLite database named settings that holds the TV table. It creates the
 * table on first use and drops and recreates it on a version change. openDatabase hands every
 * caller the same static handle, and closeDB closes it and clears the cache.
 */
package com.torvetra.android.tvme.remotecontroller.persistent;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torvetra.android.tvme.remotecontroller.ClientConfig;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = DBHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "settings";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Null until the first openDatabase call and again after closeDB; every caller of openDatabase
	 * shares this one handle.
	 */
	private static SQLiteDatabase db;

	private static String CREATE_TABLE_TV=
			"create table " + Tables.TV + " (" +
			"_id integer primary key autoincrement, " +
			"ip text, " +
			"name text, " +
			"width integer, " +
			"height integer, " +
			"login_time long, " +
			"logout_time long" +
			");";

	private DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If table creation throws, the error is only logged and setTransactionSuccessful is
		// skipped, so endTransaction rolls the schema back rather than committing part of it.
		db.beginTransaction();
		try {
			createTables(db);
			db.setTransactionSuccessful();
		} catch (SQLException ex) {
			if(ClientConfig.debug())
				Log.e(TAG, "onCreate. ", ex);
		} finally {
			db.endTransaction();
		}
	}

	private static void createTables(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_TV);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			// Rows stored under the old version are lost, because the table is dropped before
			// onCreate rebuilds it empty.
			dropTables(db);
			onCreate(db);
		} catch (SQLException ex) {
			if(ClientConfig.debug())
				Log.e(TAG, "onUpgrade. ", ex);
		}
	}

	private static void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + Tables.TV);
	}

	public static SQLiteDatabase openDatabase(Context context, boolean writable) {
		if(db == null) {
			if (writable)
				db = (new DBHelper(context)).getWritableDatabase();
			else
				db = (new DBHelper(context)).getReadableDatabase();
		} else {
			// A read-only handle cannot serve writes, so it is closed and replaced. A cached
			// writable handle already satisfies a read request and is kept.
			if (db.isReadOnly() && writable) {
				db.close();
				db = (new DBHelper(context)).getWritableDatabase();
			}
		}
		return db;
	}

	public static void closeDB() {
		if(db != null) {
			db.close();
			db = null;
		}
	}
}
