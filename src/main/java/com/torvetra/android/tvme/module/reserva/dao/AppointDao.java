/*
 * Stores TV bookings in the "appoint" table through SQLiteTemplate, as a single shared instance.
 * Each saved Order holds the whole EventItem as JSON plus its eventnumber as eventItem_id. Deletes
 * and existence checks match on that eventItem_id field. mapRow lets SQLiteTemplate turn query
 * rows into Order objects through BaseDao._mapRow.
 */
package com.torvetra.android.tvme.module.reserva.dao;

import android.content.Context;
import android.database.Cursor;

import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.Order;
import com.torvetra.android.tvme.api.db.BaseDao;
import com.torvetra.android.tvme.api.db.DbManager;
import com.torvetra.android.tvme.api.db.RowMapper;
import com.torvetra.android.tvme.api.db.SQLiteTemplate;
import com.torvetra.android.tvme.api.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AppointDao extends BaseDao implements RowMapper<Order> {

	private static AppointDao instance;
	private static final String TABLE_NAME = "appoint";
	private SQLiteTemplate sqLiteTemplate = null;

	private AppointDao(Context context) {
		super();
		this.sqLiteTemplate = new SQLiteTemplate(DbManager.getInstance(context,
				TABLE_NAME));
	}

	/**
	 * The first caller's context builds the instance; the context passed on later calls is
	 * ignored.
	 */
	public static AppointDao getInstance(Context context) {
		if (instance == null) {
			instance = new AppointDao(context);
		}
		return instance;
	}

	/**
	 * 保存预约
	 * 
	 * @param eventItem
	 * @throws Exception
	 */
	public boolean addAppoint(EventItem eventItem, String channel_url,
			String channel_name) throws Exception {
		Order appoint = new Order();
		// The full event is kept as JSON so list screens can rebuild its name and times later.
		appoint.setEventItem_json(GsonUtil.transformVo2Json(eventItem));
		// The eventnumber is also stored in its own column, so removeAppoint and isExists can
		// match bookings by field.
		appoint.setEventItem_id(eventItem.eventnumber);
		appoint.setChannel_url(channel_url);
		appoint.setChannel_name(channel_name);
		return this.sqLiteTemplate.saveObject(TABLE_NAME, appoint);
	}

	/**
	 * 按 eventItem_id 删除预约
	 * 
	 * @param eventItem
	 * @throws Exception
	 */
	public boolean removeAppoint(EventItem eventItem) throws Exception {
		// The number is converted to text to match the stored column; the result is true when at
		// least one row was deleted.
		int i = sqLiteTemplate.deleteByField(TABLE_NAME, "eventItem_id", eventItem.eventnumber + "");
		return i > 0;
	}

	/**
	 * 获取收藏
	 * 
	 * @throws Exception
	 */
	public ArrayList<Order> getOrderCollects() throws Exception {
		// Passes this DAO as the RowMapper, so each row comes back through mapRow.
		List<Order> orders = this.sqLiteTemplate.queryForList(this,
				StringUtils.join("select * from ", TABLE_NAME));
		// An empty result gives null rather than an empty list, so callers must check for null.
		if (orders != null && !orders.isEmpty())
			return (ArrayList<Order>) orders;
		return null;
	}

	/**
	 * 判断是否存在 数据库
	 * 
	 * @param eventItem
	 * @throws Exception
	 */
	public boolean isExists(EventItem eventItem) throws Exception {
		// A null event counts as not booked and never reaches the database.
		if (eventItem == null)
			return false;
		return this.sqLiteTemplate.isExistsByField(TABLE_NAME, "eventItem_id", eventItem.eventnumber
				+ "");
	}

	@Override
	public Order mapRow(Cursor c, int i) {
		return super._mapRow(c, i, new Order());
	}
}
