/*
 * Handles callbacks from the WeChat client through ShareSDK's WechatHandlerActivity. An
 * app-message request from WeChat starts SplashActivity, so the app opens at its launch screen.
 */
package com.torvetra.android.tvme.module.sns.activity;

import android.content.Intent;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.torvetra.android.tvme.module.splash.activitys.SplashActivity;

/** 微信客户端回调activity */
public class WXEntryActivity extends WechatHandlerActivity{

	/**
	 * 处理微信发出的向第三方应用请求app message
	 * <p>
	 * 在微信客户端中的聊天页面有“添加工具”，可以将本应用的图标添加到其中
	 * 此后点击图标，下面的代码会被执行，这里打开启动页
	 */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// Starts from this activity with no extra flags, and the message itself is not read.
		startActivity(new Intent(this, SplashActivity.class));
	}

	/**
	 * 处理微信向第三方应用发起的消息
	 * <p>
	 * 此处用来接收从微信启动第三方应用时第三方应用需要处理的逻辑
	 */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (msg != null) {
			boolean isValid = true;
			if (!(msg.mediaObject instanceof WXAppExtendObject)) {
				isValid = false;
			}
		}
	}
}
