/*
 * A purchase entry, holding a row id, channel url and name, a linked event id and a string form of
 * the event, behind getters and setters.
 */
package com.torvetra.android.tvme.api.bean;

import java.io.Serializable;

/**
 * 购买类实体类
 */
public class Order implements Serializable {
	/**
	 * Version 2L. Changing it breaks deserialization of Order data written earlier.
	 */
	private static final long serialVersionUID = 2L;

	private int _id;
	/**
	 * Unlike Favorite, an order also stores channel url and name.
	 */
	private String channel_url;
	private String channel_name;
	private int eventItem_id;
	/**
	 * Kept as one string and never parsed here; callers handle conversion.
	 */
	private String eventItem_json;

	/**
	 * 获取_id
	 * 
	 * @return
	 */
	public int get_id() {
		// Returns 0 until set.
		return _id;
	}

	/**
	 * 设置_id
	 * 
	 * @param _id
	 */
	public void set_id(int _id) {
		this._id = _id;
	}

	/**
	 * 获取channel_url
	 * 
	 * @return
	 */
	public String getChannel_url() {
		return channel_url;
	}

	/**
	 * 设置channel_url
	 * 
	 * @param channel_url
	 */
	public void setChannel_url(String channel_url) {
		// Stores the value as given, with no null check.
		this.channel_url = channel_url;
	}

	/**
	 * 获取频道名称
	 * 
	 * @return
	 */
	public String getChannel_name() {
		return channel_name;
	}

	/**
	 * 设置频道名称
	 * 
	 * @param channel_name
	 */
	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}

	/**
	 * 获取eventItem_id
	 * 
	 * @return
	 */
	public int getEventItem_id() {
		// Returns 0 if never set.
		return eventItem_id;
	}

	/**
	 * 设置eventItem_id
	 * 
	 * @param eventItem_id
	 */
	public void setEventItem_id(int eventItem_id) {
		this.eventItem_id = eventItem_id;
	}

	/**
	 * 获取eventItem_json
	 * 
	 * @return
	 */
	public String getEventItem_json() {
		return eventItem_json;
	}

	/**
	 * 设置eventItem_json
	 * 
	 * @param eventItem_json
	 */
	public void setEventItem_json(String eventItem_json) {
		// No validation is done; null is accepted.
		this.eventItem_json = eventItem_json;
	}

}
