/*
 * Stores and reads search-history rows in the "search_history" table through one SQLiteTemplate
 * built on the helper that DbManager returns for that table. The DAO is its own RowMapper, so
 * queryForList hands each cursor row to mapRow, which fills a new SearchHistory through
 * BaseDao._mapRow. Rows are filtered or deleted by their module column, with an empty module
 * meaning all rows.
 */
package com.torvetra.android.tvme.api.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torvetra.android.tvme.api.bean.SearchHistory;
import com.torvetra.android.tvme.api.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录
 * 
 * 
 */
public class SearchHistoryDao extends BaseDao implements RowMapper<SearchHistory> {

	private SQLiteTemplate sqLiteTemplate = null;
	private static final String TABLE_NAME = "search_history";
	private static SearchHistoryDao instance = null;

	private SearchHistoryDao(Context context) {
		sqLiteTemplate = new SQLiteTemplate(DbManager.getInstance(context,
				TABLE_NAME));
	}

	/**
	 * Lazy singleton without locking; the first caller's context builds the instance and later
	 * contexts are ignored.
	 */
	public static SearchHistoryDao getInstance(Context mContext) {
		if (null == instance) {
			instance = new SearchHistoryDao(mContext);
		}
		return instance;
	}

	@Override
	public SearchHistory mapRow(Cursor cursor, int rowNum) {
		return super._mapRow(cursor, rowNum,
				new SearchHistory());
	}

	public boolean insert(SearchHistory data) throws Exception {
		if (null == data) {
			return false;
		}
		return sqLiteTemplate.saveObject(TABLE_NAME, data);
	}

	public boolean insertList(List<SearchHistory> sh) throws Exception {
		if (null == sh || sh.isEmpty()) {
			return false;
		}
		return sqLiteTemplate.saveObjects(TABLE_NAME, sh);
	}

	public ArrayList<SearchHistory> getHistories(String module)
			throws Exception {
		List<SearchHistory> list = null;
		if (TextUtils.isEmpty(module)) {
			list = sqLiteTemplate.queryForList(this,
					StringUtils.join("select * from ", TABLE_NAME));
		} else {
			list = sqLiteTemplate.queryForList(this, StringUtils.join(
					"select * from ", TABLE_NAME, " where module= ? "), module);
		}

		// An empty result is returned as null rather than an empty list; the cast holds because
		// queryForList builds an ArrayList.
		return (list != null && !list.isEmpty()) ? (ArrayList<SearchHistory>) list
				: null;
	}

	/**
	 * delete data by module, if module is null, delete all
	 * 
	 * @param module
	 * @return
	 */
	public boolean delete(String module) {
		int rs = -1;
		if (TextUtils.isEmpty(module)) {
			rs = sqLiteTemplate.deleteAll(TABLE_NAME);
		} else {
			rs = sqLiteTemplate.deleteByField(TABLE_NAME, "module", module);
		}

		// True only when at least one row was removed, so deleting from an empty table gives
		// false.
		return rs > 0 ? true : false;
	}

}
