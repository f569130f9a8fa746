/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the Wechat platform, which works as
 * every platform of the stand-in does (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * 微信好友
 */
public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/** 微信好友的分享参数 */
	public static class ShareParams extends Platform.ShareParams {
	}
}
