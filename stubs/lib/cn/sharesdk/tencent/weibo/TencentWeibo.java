/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the TencentWeibo platform, which works as
 * every platform of the stand-in does (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * 腾讯微博
 */
public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	public TencentWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/** 腾讯微博的分享参数 */
	public static class ShareParams extends Platform.ShareParams {
	}
}
