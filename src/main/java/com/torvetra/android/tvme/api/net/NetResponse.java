/*
 * Holds one network reply, its HTTP status code, body text and a separate response code, which
 * toString prints together.
 */
package com.torvetra.android.tvme.api.net;

/**
 * 网络请求响应类
 * 
 * 
 */
public class NetResponse {

	/**
	 * HTTP状态码
	 */
	public int statusCode;

	/**
	 * 响应
	 */
	public String result;

	/**
	 * 返回状态码
	 */
	public int responsecode;

	@Override
	public String toString() {
		return "{NetResponse, [statusCode=" + statusCode + ", result="
				+ result + ", responsecode=" + responsecode + "]}";
	}

}
