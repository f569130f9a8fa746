/*
 * Holds a user profile as returned by the server, including linked third-party accounts in thirds.
 */
package com.torvetra.android.tvme.api.bean;

import java.util.ArrayList;

public class User {
	public String status ; //状态
	public int age ;
	public int _id ;
	public String avatar ;
	public String email ;
	public String gender ;//性别
	public String location ;
	public String nickname ;
	public String phone ;
	public String provinceid ; // 省份
	public String city ; // 城市
	public String userid ;
	public ArrayList<AccountInfo> thirds; // 第三方账号信息
	
	
	@Override
	public String toString() {
		// _id and age are printed even when zero, and every other field only when it is not null.
		// Each present field except thirds closes its bracket and opens the next one, so a
		// trailing empty [] appears when thirds is null, as in city:X],[]}.
		return "User:{" +
				"[_id:" + _id + "],"+
				"[age:" + age + "],[" +
				(avatar != null ? "avatar:" + avatar + "],[":"")+
				(email != null ? "email:" + email + "],[":"")+
				(gender != null ? "gender:" + gender + "],[":"")+
				(location != null ? "location:" + location + "],[":"")+
				(nickname != null ? "nickname:" + nickname + "],[":"")+
				(phone != null ? "phone:" + phone + "],[":"")+
				(provinceid != null ? "provinceid:" + provinceid + "],[":"")+
				(status != null ? "status:" + status + "],[":"")+
				(userid != null ? "userid:" + userid + "],[":"")+
				(city != null ? "city:" + city + "],[" :"")+
				(thirds != null ? "thirds:" + thirds : "")+"]}";
	}
	
	
}
