/*
 * Wraps account, friend, area and user-info endpoints. Each method fills a string map of
 * parameters and passes it to the inherited requestApi with an endpoint address, a boolean flag,
 * an empty Content and the Gson type of the expected data. The result is cast to the matching
 * Content type. findAreas is the only call passing true for the flag.
 */
package com.torvetra.android.tvme.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.torvetra.android.tvme.api.bean.Citys;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Friends;
import com.torvetra.android.tvme.api.bean.User;

import java.util.HashMap;

public class Account extends BaseApi {

	public Account(Context context) {
		super(context);
	}

	/**
	 * The number goes under the key "moble", spelled as shown.
	 */
	public Content<Integer> getMobileVerificationNumber(String moble) {

		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("moble", moble);
		// The anonymous TypeToken subclass lets getType() report Integer at runtime, handed to
		// requestApi alongside the empty Content.
		return (Content<Integer>) requestApi(parms, "http://www.service.example/api/common/loginAction!getVerificationNumber.do", false, new Content<Integer>()
				, new TypeToken<Integer>() {
				}.getType());
	}

	/**
	 * All four values are put unconditionally; HashMap accepts null, so a null argument becomes a
	 * null entry.
	 */
	public Content<Integer> resetPassword(String loginType, String thirdId,String verificationNumber, String password) {

		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("loginType", loginType);
		parms.put("thirdId", thirdId);
		parms.put("verificationNumber", verificationNumber);
		parms.put("password", password);
		return (Content<Integer>) requestApi(parms, "http://www.service.example/api/common/loginAction!forgetPassword.do", false, new Content<Integer>()
				, new TypeToken<Integer>() {
				}.getType());
	}

	public Content<User> registerPhone(String thirdId, String verificationNumber,String password, String nickName) {

		HashMap<String, String> parms = new HashMap<String, String>();
		// Enum toString is not overridden, so this sends "TYPE_PHONE".
		parms.put("loginType", AccountType.TYPE_PHONE.toString());
		parms.put("thirdId", thirdId);
		// StringBuilder.append turns a null code into the text "null" instead of a null entry.
		parms.put("verificationNumber", new StringBuilder().append(verificationNumber).toString());
		parms.put("password", password);
		parms.put("nickName", nickName);
		return (Content<User>) requestApi(parms, "http://www.service.example/api/common/loginAction!registerPhone.do", false, new Content<User>()
				, new TypeToken<User>() {
				}.getType());
	}

	public Content<User> loginPhone(String thirdId, String password) {

		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("loginType", AccountType.TYPE_PHONE.toString());
		parms.put("thirdId", thirdId);
		parms.put("password", password);
		return (Content<User>) requestApi(parms, "http://www.service.example/api/common/loginAction!loginPhone.do", false, new Content<User>()
				, new TypeToken<User>() {
				}.getType());
	}

	/**
	 * Logs in with a verification code instead of a password, on a separate endpoint from
	 * loginPhone.
	 */
	public Content<User> loginPhoneNew(String thirdId, String verificationNumber) {

		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("loginType", AccountType.TYPE_PHONE.toString());
		parms.put("thirdId", thirdId);
		parms.put("verificationNumber", verificationNumber);

		return (Content<User>) requestApi(parms, "http://www.service.example/api/common/loginAction!loginPhone_new.do", false, new Content<User>(), new TypeToken<User>() {
		}.getType());
	}

	/**
	 * accountType must not be null, since toString is called on it; TYPE_QQ sends "TYPE_QQ". The
	 * verification code is sent only when non-empty, so null or "" omits the key.
	 */
	public Content<Integer> bindThrid(AccountType accountType, String thirdId, String userId, String verificationNumber) {

		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("loginType", accountType.toString());
		parms.put("thirdId", thirdId);
		parms.put("userId", userId);
		if (!TextUtils.isEmpty(verificationNumber))
			parms.put("verificationNumber", verificationNumber);

		return (Content<Integer>) requestApi(parms, "http://www.service.example/api/common/loginAction!bindThrid.do", false, new Content<Integer>(), new TypeToken<Integer>() {
		}.getType());
	}

	public Content<User> loginThrid(AccountType accountType, String thirdId, String nickName) {

		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("loginType", accountType.toString());
		parms.put("thirdId", thirdId);
		parms.put("nickName", nickName);
		return (Content<User>) requestApi(parms, "http://www.service.example/api/common/loginAction!loginThrid.do", false, new Content<User>(), new TypeToken<User>() {
		}.getType());
	}

	/**
	 * Keys here are lowercase "userid" and "data"; the friend list travels as one preformatted
	 * string.
	 */
	public Content<Friends> uploadFriend(String userId, String friendData) {
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("userid", userId);
		parms.put("data", friendData);
		return (Content<Friends>) requestApi(parms,  "http://www.service.example/api/friend/friendAction!uploadFriend.do", false,new Content<Friends>(), new TypeToken<Friends>() {
		}.getType());
	}

	/**
	 * Sends an empty parameter map.
	 */
	public Content<Citys> findAreas() {
		HashMap<String, String> parms = new HashMap<String, String>();
		return (Content<Citys>) requestApi(parms,  "http://www.service.example/api/area/areaAction!findAreas.do", true,new Content<Citys>(), new TypeToken<Citys>() {
		}.getType());
	}

	/**
	 * Only userid is always sent; every other field is added only when non-empty. For example,
	 * giving just a gender yields a map with userid and gender. The key here is "nickname", unlike
	 * "nickName" in registration.
	 */
	public Content<Integer> saveUserInfo(String userId, String nickName, String email,String age, String gender, String location) {
		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("userid", userId);
		if (!TextUtils.isEmpty(nickName))
			parms.put("nickname", nickName);
		if (!TextUtils.isEmpty(email))
			parms.put("email", email);
		if (!TextUtils.isEmpty(age))
			parms.put("age", age);
		if (!TextUtils.isEmpty(gender))
			parms.put("gender", gender);
		if (!TextUtils.isEmpty(location))
			parms.put("location", location);
		return (Content<Integer>) requestApi(parms,  "http://www.service.example/api/user/userAction!saveUserInfo.do", false,new Content<Integer>(), new TypeToken<Integer>() {
		}.getType());
	}
}
