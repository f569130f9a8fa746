/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the QQ platform, which works as
 * every platform of the stand-in does (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * QQ
 */
public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/** QQ的分享参数 */
	public static class ShareParams extends Platform.ShareParams {
	}
}
