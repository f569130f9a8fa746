/*
 * Holds a social-network user profile as plain public string fields, with a toString that lists
 * only the fields that are set.
 */
package com.torvetra.android.tvme.module.user.bean;

public class SnsUserInfo {

	public String uid;

	public String favourites_count;

	public String location;

	public String description;

	public String verified;

	public String friends_count;

	public String gender;

	public String screen_name;

	public String statuses_count;

	public String followers_count;

	public String profile_image_url;

	public String access_token;

	/**
	 * Each non-null field is appended as "name:value" followed by "],[", except access_token,
	 * which gets no separator. With only uid set to "7", the result is "SnsUserInfo:{[uid:7],[]}".
	 * With every field null, it is "SnsUserInfo:{[]}".
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("SnsUserInfo:{[");
		result.append(uid != null ? "uid:" + uid + "],[" : "");
		result.append(favourites_count != null ? "favourites_count:" + favourites_count + "],[" : "");
		result.append(location != null ? "location:" + location + "],[" : "");
		result.append(description != null ? "description:" + description + "],[" : "");
		result.append(verified != null ? "verified:" + verified + "],[" : "");
		result.append(friends_count != null ? "friends_count:" + friends_count + "],[" : "");
		result.append(gender != null ? "gender:" + gender + "],[" : "");
		result.append(screen_name != null ? "screen_name:" + screen_name + "],[" : "");
		result.append(statuses_count != null ? "statuses_count:" + statuses_count + "],[" : "");
		result.append(followers_count != null ? "followers_count:" + followers_count + "],[" : "");
		result.append(profile_image_url != null ? "profile_image_url:" + profile_image_url + "],[" : "");
		result.append(access_token != null ? "access_token:" + access_token : "");
		result.append("]}");
		return result.toString();
	}
}
