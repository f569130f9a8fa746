/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: a platform's authorisation data,
 * kept in memory per platform name for the life of the process (ShareSDK.clearStore empties it).
 */
package cn.sharesdk.framework;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 平台授权信息：用户id、token、昵称。
 */
public class PlatformDb {

	static final String KEY_USER_ID = "weibo";
	static final String KEY_TOKEN = "token";
	static final String KEY_NICKNAME = "nickname";

	private static final HashMap<String, HashMap<String, String>> DBS = new HashMap<String, HashMap<String, String>>();

	private final String platformName;

	PlatformDb(String platformName) {
		this.platformName = platformName;
	}

	/** 如 "nickname"、"token" */
	public String get(String key) {
		synchronized (DBS) {
			HashMap<String, String> db = DBS.get(platformName);
			return db == null ? null : db.get(key);
		}
	}

	public String getUserId() {
		return get(KEY_USER_ID);
	}

	void put(String key, String value) {
		synchronized (DBS) {
			HashMap<String, String> db = DBS.get(platformName);
			if (db == null) {
				db = new HashMap<String, String>();
				DBS.put(platformName, db);
			}
			db.put(key, value);
		}
	}

	/** 有 token 或用户id 即为已授权 */
	boolean isValid() {
		return !TextUtils.isEmpty(get(KEY_TOKEN)) || !TextUtils.isEmpty(get(KEY_USER_ID));
	}

	static void clearAll() {
		synchronized (DBS) {
			DBS.clear();
		}
	}
}
