/*
 * A favorite entry, holding its own row id, a linked event id and a string form of the event.
 * Unlike the other beans it keeps its fields private behind getters and setters.
 */
package com.torvetra.android.tvme.api.bean;

import java.io.Serializable;

/**
 * 收藏类实体类
 */
public class Favorite implements Serializable {
	/**
	 * Version 2L. Any bump makes earlier serialized Favorite data unreadable.
	 */
	private static final long serialVersionUID = 2L;

	private int _id;
	private int eventItem_id;
	/**
	 * Stored as a single string and never parsed here, so callers must turn it into an object
	 * themselves.
	 */
	private String eventItem_json;

	/**
	 * 获取_id
	 * 
	 * @return
	 */
	public int get_id() {
		// Returns 0 until set_id is called.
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
	 * 获取eventItem_id
	 * 
	 * @return
	 */
	public int getEventItem_id() {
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
		// May be null if the setter was never called.
		return eventItem_json;
	}

	/**
	 * 设置eventItem_json
	 * 
	 * @param eventItem_json
	 */
	public void setEventItem_json(String eventItem_json) {
		this.eventItem_json = eventItem_json;
	}

}
