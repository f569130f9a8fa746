/*
 * Stores friend rows in the friends table, where a friend is identified by its thirdid and type
 * pair. insert updates the matching row by copying its _id onto the incoming bean, while
 * insertList saves a batch without that check. Reads and deletes filter by type, and an empty type
 * means the whole table.
 */
package com.torvetra.android.tvme.api.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torvetra.android.tvme.api.bean.Friend;
import com.torvetra.android.tvme.api.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class FriendsDao extends BaseDao implements RowMapper<Friend> {
	/** 表名称 */
	private static final String TABLE_NAME = "friends";

	/** 数据处理类实例对象 */
	private SQLiteTemplate sqLiteTemplate = null;

	private static FriendsDao instance = null;// 实例对象

	private FriendsDao(Context context) {
		sqLiteTemplate = new SQLiteTemplate(DbManager.getInstance(context,
				TABLE_NAME));
	}

	/**
	 * 获取对自己本身的引用
	 * 
	 * @return 本类的实例对象
	 */
	public static FriendsDao getInstance(Context context) {
		if (instance == null) {
			instance = new FriendsDao(context);
		}
		return instance;
	}

	@Override
	public Friend mapRow(Cursor cursor, int rowNum) {
		return super._mapRow(cursor, rowNum, new Friend());
	}

	public boolean insert(Friend data) throws Exception {
		if (data == null)
			return false;

		// An existing friend with the same thirdid and type is updated in its own row.
		Friend old = getFriend(data);
		if (old != null) {
			data._id = old._id;
			return sqLiteTemplate.updateObject(TABLE_NAME, data);
		}
		return sqLiteTemplate.saveObject(TABLE_NAME, data);

	}

	public Friend getFriend(Friend friend) throws Exception {
		String sql = StringUtils.join("select * from ", TABLE_NAME,
				" where thirdid=? and type=?");
		return sqLiteTemplate
				.queryForObject(this, sql, friend.thirdid, friend.type);
	}

	public boolean insertList(List<Friend> friends) throws Exception {
		// A null or empty list returns false without touching the database.
		if (friends == null || friends.isEmpty())
			return false;

		// Unlike insert, no lookup by thirdid and type is done before the batch is saved.
		return sqLiteTemplate.saveObjects(TABLE_NAME, friends);

	}

	/**
	 * 根据类型查询 type为空则 查询全部的好友
	 * 
	 * @param type
	 */
	public ArrayList<Friend> getFriends(String type) throws Exception {
		List<Friend> friends = null;
		if (TextUtils.isEmpty(type)) {
			String sql = StringUtils.join("select * from ", TABLE_NAME);
			friends = sqLiteTemplate.queryForList(this, sql);
		} else {
			String sql = StringUtils.join("select * from ", TABLE_NAME,
					" where type= ? ");
			friends = sqLiteTemplate.queryForList(this, sql, type);
		}

		if (friends == null || friends.isEmpty()) {
			// No match gives null rather than an empty list, so callers must check for null.
			return null;
		}

		// The cast requires queryForList to return an ArrayList; any other List type would throw
		// ClassCastException here.
		return (ArrayList<Friend>) friends;
	}

	public boolean delete(String thirdtype) {

		// A null or empty thirdtype clears the whole table; otherwise only rows of that type are
		// deleted, and true means at least one row was removed.
		if (TextUtils.isEmpty(thirdtype)) {
			int result = sqLiteTemplate.deleteAll(TABLE_NAME);
			if (result > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			int result = sqLiteTemplate
					.deleteByField(TABLE_NAME, "type", thirdtype);
			if (result > 0) {
				return true;
			} else {
				return false;
			}
		}
	}

}
