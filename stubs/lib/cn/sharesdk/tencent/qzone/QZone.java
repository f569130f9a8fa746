/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the QZone platform, which works as
 * every platform of the stand-in does (see cn.sharesdk.framework.Platform).
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

/**
 * QQ空间
 */
public class QZone extends Platform {

	public static final String NAME = "QZone";

	public QZone(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	/** QQ空间的分享参数 */
	public static class ShareParams extends Platform.ShareParams {
	}
}
