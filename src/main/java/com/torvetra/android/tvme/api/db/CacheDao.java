/*
 * Keeps cached data keyed by url in the cache table. insert looks the url up first and either
 * updates that row's data and saveTime or saves a new row, so repeated saves of one url reuse a
 * row. Rows are read back into CacheData beans through BaseDao's reflective mapping, and are
 * removed either by saveTime or all at once.
 */
package com.torvetra.android.tvme.api.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.api.bean.CacheData;
import com.torvetra.android.tvme.api.utils.StringUtils;

@SuppressWarnings("unused")
public class CacheDao extends BaseDao implements RowMapper<CacheData> {
	/** 表名称 */
	private static final String TABLE_NAME = "cache";

	/** 数据处理类实例对象 */
	private SQLiteTemplate sqLiteTemplate = null;

	private static CacheDao instance = null;// 实例对象

	private CacheDao(Context context) {
		sqLiteTemplate = new SQLiteTemplate(DbManager.getInstance(context,
				TABLE_NAME));
	}

	/**
	 * 获取对自己本身的引用
	 * 
	 * @return 本类的实例对象
	 */
	public static CacheDao getInstance(Context context) {
		if (instance == null) {
			instance = new CacheDao(context);
		}
		return instance;
	}

	@Override
	public CacheData mapRow(Cursor cursor, int rowNum) {
		return super._mapRow(cursor, rowNum, new CacheData());
	}

	public boolean insert(CacheData data) throws Exception {
		if (data == null)
			return false;

		// The lookup matches on url only; saveTime plays no part in it.
		CacheData old = getDataByUrl(data.url);
		if (old != null) {
			old.data = data.data;
			old.saveTime = data.saveTime;
			// The row read back is updated, not the incoming bean, so its other stored columns
			// keep their stored values.
			return sqLiteTemplate.updateObject(TABLE_NAME, old);
		} else {
			return sqLiteTemplate.saveObject(TABLE_NAME, data);
		}

	}

	/**
	 * 根据存储时间删除
	 * 
	 * @param saveTime
	 */
	public boolean deleteByTime(String saveTime) throws Exception {
		// A null or empty saveTime returns false without touching the table.
		if (TextUtils.isEmpty(saveTime))
			return false;

		int result = sqLiteTemplate.deleteByField(TABLE_NAME, "saveTime",
				saveTime);
		if (result > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean deleteAll() throws Exception {
		int result = sqLiteTemplate.deleteAll(TABLE_NAME);
		return result > 0;
	}

	/**
	 * 删除日期之前的缓存
	 * 
	 * @param saveTime
	 */
	public boolean deleteBefore(String saveTime) throws Exception {

		Logger.e("saveTime", saveTime);

		// Delegates to deleteExceptField on the saveTime column with the given value; true only
		// when at least one row was removed.
		int result = sqLiteTemplate.deleteExceptField(TABLE_NAME, "saveTime",
				saveTime);
		return result > 0;
	}

	/**
	 * 更新
	 * 
	 * @param data
	 */
	public boolean update(CacheData data) throws Exception {

		if (data == null)
			return false;
		return sqLiteTemplate.updateObject(TABLE_NAME, data);
	}

	public CacheData getData(String saveTime, String url) throws Exception {
		String sql = StringUtils.join("select * from ", TABLE_NAME,
				" where saveTime=? and url=?");
		return sqLiteTemplate.queryForObject(this, sql, saveTime, url);

	}

	public CacheData getDataByUrl(String url) throws Exception {
		String sql = StringUtils.join("select * from ", TABLE_NAME,
				" where url=?");
		return sqLiteTemplate.queryForObject(this, sql, url);

	}

}
