package com.torvetra.android.tvme.sns;

import java.lang.reflect.Field;

import cn.sharesdk.framework.ShareSDK;

import com.torvetra.android.tvme.module.sns.utils.SNSTools;

/**
 * 测试用：清空 ShareSDK 替身的库，并丢掉 SNSTools 记住的第一个 context（它是静态单例，
 * 否则会留着上一个测试的 Activity）
 */
public final class Sns {

	private Sns() {
	}

	public static void reset() throws Exception {
		ShareSDK.clearStore();
		Field f = SNSTools.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}
}
