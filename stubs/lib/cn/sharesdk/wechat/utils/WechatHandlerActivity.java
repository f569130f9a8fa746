/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the activity the WeChat client
 * opens. It reads the request type from the "_wxapi_command_type" extra, as WeChat sends it
 * (3 get a message from the app, 4 show a message from WeChat, the latter carrying an app-extend
 * object), hands it to the matching method and finishes.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调页面
 */
public class WechatHandlerActivity extends Activity {

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final int COMMAND_GETMESSAGE_FROM_WX = 3;
	private static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int command = getIntent().getIntExtra(EXTRA_COMMAND_TYPE, 0);
		if (command == COMMAND_GETMESSAGE_FROM_WX) {
			onGetMessageFromWXReq(new WXMediaMessage());
		} else if (command == COMMAND_SHOWMESSAGE_FROM_WX) {
			onShowMessageFromWXReq(new WXMediaMessage(new WXAppExtendObject()));
		}
		finish();
	}

	/** 微信向应用请求消息 */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	/** 微信让应用显示消息 */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
