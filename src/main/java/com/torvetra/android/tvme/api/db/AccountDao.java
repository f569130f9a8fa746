/*
 * Stores third-party account rows in the account table through a SQLiteTemplate bound to that
 * table's own DbHelper from DbManager. Writes go through saveObject and updateObject. Reads run
 * select statements whose rows mapRow turns into AccountInfo beans, using BaseDao's matching of
 * column names to same-named fields.
 */
package com.torvetra.android.tvme.api.db;

import android.content.Context;
import android.database.Cursor;

import com.torvetra.android.tvme.api.bean.AccountInfo;
import com.torvetra.android.tvme.api.utils.StringUtils;

import java.util.List;

@SuppressWarnings("unused")
public class AccountDao extends BaseDao implements RowMapper<AccountInfo> {
	/** 表名称 */
	private static final String TABLE_NAME = "account";

	/** 数据处理类实例对象 */
	private SQLiteTemplate sqLiteTemplate = null;

	/**
	 * Created lazily by getInstance; later calls reuse it and ignore the Context they pass.
	 */
	private static AccountDao instance = null;// 实例对象

	private AccountDao(Context context) {
		sqLiteTemplate = new SQLiteTemplate(DbManager.getInstance(context,
				TABLE_NAME));
	}

	public static AccountDao getInstance(Context context) {
		if (instance == null) {
			instance = new AccountDao(context);
		}
		return instance;
	}

	@Override
	public AccountInfo mapRow(Cursor cursor, int rowNum) {
		// A fresh AccountInfo is filled for each row; the result is null if any column has no
		// field of the same name.
		return super._mapRow(cursor, rowNum, new AccountInfo());
	}

	public boolean addAccount(AccountInfo account) throws Exception {
		if (account == null)
			return false;
		return sqLiteTemplate.saveObject(TABLE_NAME, account);
	}

	public boolean update(AccountInfo account) throws Exception {
		if (account == null)
			return false;
		return sqLiteTemplate.updateObject(TABLE_NAME, account);
	}

	public boolean removeAll() throws Exception {
		int result = sqLiteTemplate.deleteAll(TABLE_NAME);
		return result > 0;
	}

	public List<AccountInfo> getAccoutList() throws Exception {

		String sql = StringUtils.join("select * from ", TABLE_NAME);
		return sqLiteTemplate.queryForList(this, sql);
	}

	/**
	 * 未绑定得帐号数据
	 */
	public List<AccountInfo> getNotBindList() throws Exception {
		// Matches only rows whose userid column is NULL; a row holding an empty string userid is
		// not returned.
		String sql = StringUtils.join("select * from ", TABLE_NAME,
				" where userid is null");
		return sqLiteTemplate.queryForList(this, sql);
	}

	/**
	 * 根据三方标示查询
	 * 
	 * @param type
	 */
	public AccountInfo getAccoutByType(String type) throws Exception {
		String sql = StringUtils.join("select * from ", TABLE_NAME,
				" where type=?");
		return sqLiteTemplate.queryForObject(this, sql, type);
	}

}
