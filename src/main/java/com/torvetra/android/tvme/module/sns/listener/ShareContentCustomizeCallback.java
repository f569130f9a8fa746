/*
 * Contract for editing a platform's share parameters in place; ShareContentCallBack implements it.
 */
package com.torvetra.android.tvme.module.sns.listener;

import cn.sharesdk.framework.Platform;

/**
 * 分享内容回调接口
 * 这个接口用来实现可定制分享的内容回调
 *
 */
public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
