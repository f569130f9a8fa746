/*
 * Declares the data access contract: fetch a response for a URL, parameters and method, with
 * optional caching and file uploads; store data; and post a raw body.
 */
package com.torvetra.android.tvme.api.dal;

import com.torvetra.android.tvme.api.bean.FileEntry;
import com.torvetra.android.tvme.api.net.NetResponse;

import java.util.HashMap;

public interface IDal {
		
	/**
	 * 获取响应参数
	 */
	public NetResponse getData(HashMap<String,String> parameters,String url,String method,boolean needCache,FileEntry...entries);
	
	
	public NetResponse getData(HashMap<String,String> parameters,String url,String method,boolean needCache);
	public boolean save(String sid, String url, String data);

	/**
	 * 自定义网络请求，不判断缓存，不解析json
	 */
	public NetResponse costomPost(String url,String entry,String type);
}
