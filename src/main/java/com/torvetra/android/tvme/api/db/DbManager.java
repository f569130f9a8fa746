/*
 * Hands out one SQLiteOpenHelper per table name, each backed by its own database file named
 * nx_<table>.db, and caches them in a static map so every DAO for a table shares one helper. When
 * a file is first created, the helper reads <table>.sql from the app assets and runs its
 * statements one by one. close and truncate walk every cached helper; truncate deletes all rows of
 * the tables whose isLasting flag is false.
 */
package com.torvetra.android.tvme.api.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.torvetra.android.common.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * Database管理类
 * 
 */
public class DbManager {

	/** DB版本 */
	private static final int DATABASE_VERSION = 7;

	/** 表实列 */
	private static Map<String, DbHelper> dbMap = new HashMap<String, DbHelper>();

	/**
	 * Makes the lookup and the insert on dbMap one step, so two callers asking for one table do
	 * not create two helpers.
	 */
	private static Lock lock = new ReentrantLock();
	/**
	 * 
	 * 构造函数
	 * 
	 */
	private DbManager(Context context) {
	}

	/**
	 * 
	 * 返回表实例
	 * 
	 * @param context
	 * @param tableName
	 */
	public static DbHelper getInstance(Context context, String tableName) {
		DbHelper instance = null;
		try {
			lock.lock();
			instance = dbMap.get(tableName);
			if (instance == null) {
				instance = new DbHelper(context, tableName, DATABASE_VERSION);
				dbMap.put(tableName, instance);
			}
		} finally {
			lock.unlock();
		}
		return instance;

	}

	/**
	 * 
	 * 关闭数据库处理
	 * 
	 */
	public static void close() {
		Logger.i("DaManager", "DbManager.close()");
		for (DbHelper db : dbMap.values()) {
			db.close();
		}
	}

	/**
	 * 清空 标识位为isLasting=false的表内容
	 */
	public static void truncate() {
		for (DbHelper db : dbMap.values()) {
			if (!db.isLasting) {
				db.truncate();
			}
		}
	}

	/**
	 * 数据库操作类
	 * 
	 */
	public static class DbHelper extends SQLiteOpenHelper {

		private Lock dbLock = new ReentrantLock();

		private String tableName = null;
		/**
		 * Read by DbManager.truncate; false means this table's rows are cleared there.
		 */
		private boolean isLasting = false;
		/** 上下文句柄 */
		private Context mContext;

		public DbHelper(Context context, String tableName,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, "nx_" + tableName + ".db", factory, version);
		}

		public DbHelper(Context context, String tableName, int version) {
			// Delegates with no cursor factory, then records the table name and Context that
			// onCreate needs to find its asset script.
			this(context, tableName, null, version);
			this.tableName = tableName;
			this.mContext = context;
		}

		/**
		 * 
		 * 初始化处理
		 * 
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Logger.d("DaManager", "Create Database......" + tableName);
			InputStream in = null;
			BufferedReader reader = null;
			long t1 = System.currentTimeMillis();
			try {
				in = mContext.getAssets().open(tableName + ".sql");
				reader = new BufferedReader(new InputStreamReader(in));
				executeSqlScript(db, reader); // 执行sql
				// 关闭文件
				reader.close();
				in.close();
			} catch (SQLException e) {
				Logger.e("DaManager", e.getMessage());
			} catch (IOException e) {
				Logger.e("DaManager", e.getMessage());
			}
			long t2 = System.currentTimeMillis();
			Logger.d("DaManager", "create database " + tableName + " time: "
					+ (t2 - t1));
		}

		private void executeSqlScript(SQLiteDatabase db, BufferedReader reader)
				throws IOException {
			String line;
			StringBuilder sql = new StringBuilder();
			while ((line = reader.readLine()) != null) {
				// This test runs before trim, so only lines whose very first characters are # or
				// -- are skipped; an indented comment line is treated as SQL.
				if (TextUtils.isEmpty(line) || line.startsWith("#")
						|| line.startsWith("--")) {
					continue;
				}
				Logger.d("DaManager", "###### line : " + line);
				line = line.trim();
				int index = line.indexOf(';');
				if (index >= 0) {
					// Only the first ';' on a line ends a statement: for "A(x); B" the buffer plus
					// "A(x);" runs, and " B" starts the next buffer.
					String firstStr = line.substring(0, index + 1);
					sql.append(firstStr).append('\n');
					try {
						// A failing statement is logged and the script goes on with the next one.
						db.execSQL(sql.toString());
					} catch (SQLException e) {
						Logger.e("DaManager", e.toString());
					}
					sql = new StringBuilder();
					if (index < line.length()) {
						String lastStr = line.substring(index + 1);
						if (!TextUtils.isEmpty(lastStr)) {
							sql.append(lastStr);
						}
					}
				} else {
					sql.append(line).append('\n');
				}
			}
			// Text left at end of file with no closing ';' still runs as a final statement.
			if (sql.length() > 0) {
				try {
					db.execSQL(sql.toString());
				} catch (SQLException e) {
					Logger.e("DaManager", e.toString());
				}
			}
		}

		/**
		 * 
		 * Database关闭处理
		 * 
		 */
		@Override
		public void close() {
			try {
				dbLock.lock();
				Logger.d("DaManager", "Close Database.");
				super.close();
			} finally {
				dbLock.unlock();
			}
		}

		public void truncate() {
			try {
				dbLock.lock();
				// "1=1" matches every row, so all rows of this helper's table are deleted while
				// the table itself stays.
				this.getWritableDatabase().delete(tableName, "1=1",
						new String[] {});
			} finally {
				dbLock.unlock();
			}
		}

		/**
		 * 
		 * Database打开处理
		 * 
		 */
		@Override
		public void onOpen(SQLiteDatabase db) {
			Logger.d("DaManager", "Open Database.");
			super.onOpen(db);
		}

		/**
		 * 
		 * Database更新版本处理
		 * 
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Logger.d("DaManager", "Upgrade Database.");
			Logger.d("DaManager", "oldVersion " + oldVersion);
			// Only logs the versions; no schema change runs when DATABASE_VERSION rises.
			Logger.d("DaManager", "newVersion " + newVersion);
		}
	}
}
