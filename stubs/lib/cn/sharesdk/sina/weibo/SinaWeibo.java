/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the SinaWeibo platform, which works as
 * every platform of the stand-in does (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * 新浪微博
 */
public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/** 新浪微博的分享参数 */
	public static class ShareParams extends Platform.ShareParams {
	}
}
