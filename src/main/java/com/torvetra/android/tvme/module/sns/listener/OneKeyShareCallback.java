/*
 * Share-result listener whose three callbacks have empty bodies, so completions, errors and
 * cancellations are all received and then ignored, with nothing else done.
 */
package com.torvetra.android.tvme.module.sns.listener;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 分享回调
 *
 */
public class OneKeyShareCallback implements PlatformActionListener {

	public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
	}

	public void onError(Platform platform, int i, Throwable throwable) {
 
	}

	public void onCancel(Platform platform, int i) {
		
	}
}
