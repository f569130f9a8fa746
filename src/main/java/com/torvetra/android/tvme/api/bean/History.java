package com.torvetra.android.tvme.api.bean;

import java.io.Serializable;

/**
 * 观看历史实体类
 */
public class History implements Serializable {

	/**
	 * Changing this value makes previously serialized History objects fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * _id
	 */
	private int _id;

	/**
	 * 类型，0:节目，1:明星
	 */
	private int type;

	/**
	 * 节目或明星的id
	 */
	private String type_id;

	/**
	 * 节目或明星的json
	 */
	private String type_json;

	/**
	 * 记录时间，毫秒
	 */
	private long create_date;

	/**
	 * 获取_id
	 * 
	 * @return
	 */
	public int get_id() {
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
	 * 获取type
	 * 
	 * @return
	 */
	public int getType() {
		// Only 0 and 1 have a meaning here, but the setter accepts any value.
		return type;
	}

	/**
	 * 设置type
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获取type_id
	 * 
	 * @return
	 */
	public String getType_id() {
		return type_id;
	}

	/**
	 * 设置type_id
	 * 
	 * @param type_id
	 */
	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	/**
	 * 获取type_json
	 * 
	 * @return
	 */
	public String getType_json() {
		return type_json;
	}

	/**
	 * 设置type_json
	 * 
	 * @param type_json
	 */
	public void setType_json(String type_json) {
		this.type_json = type_json;
	}

	/**
	 * 获取create_date
	 * 
	 * @return
	 */
	public long getCreate_date() {
		return create_date;
	}

	/**
	 * 设置create_date
	 * 
	 * @param create_date
	 */
	public void setCreate_date(long create_date) {
		this.create_date = create_date;
	}

}
