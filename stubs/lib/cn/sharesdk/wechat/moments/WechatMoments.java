/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the WechatMoments platform, which works as
 * every platform of the stand-in does (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * 微信朋友圈
 */
public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/** 微信朋友圈的分享参数 */
	public static class ShareParams extends Platform.ShareParams {
	}
}
