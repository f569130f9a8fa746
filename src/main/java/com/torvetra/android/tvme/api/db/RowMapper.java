package com.torvetra.android.tvme.api.db;

import android.database.Cursor;

/**
 * 数据转换处理接口
 *
 * @param <T>
 */
public interface RowMapper<T> {

	/**
	 * 处理数据的接口函数
	 * @param cursor
	 * @param rowNum
	 */
	public T mapRow(Cursor cursor, int rowNum);
}
