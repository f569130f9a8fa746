/*
 * Callback that receives a Content result served from a cache.
 */
package com.torvetra.android.tvme.api;

import com.torvetra.android.tvme.api.bean.Content;

/**
 * 所有定义的API Method 接口可以实现当前监听，从而对其返回的结果进行监听
 */
public interface APICallBack {
	public void compleFromCache(Content<?> t);
}
