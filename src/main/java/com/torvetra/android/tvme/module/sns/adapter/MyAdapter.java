/*
 * Customizes ShareSDK's authorization page. onCreate trims the title bar and, for Sina Weibo or
 * Tencent Weibo, installs itself as the platform's action listener. The listener it replaces is
 * kept in backListener. onError and onCancel put that listener back on the platform before
 * forwarding, so later actions reach it again. onResize hides ctvFollow when the page shrinks
 * sharply, and onClick toggles a checked text view.
 */
package com.torvetra.android.tvme.module.sns.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.TitleLayout;
import cn.sharesdk.framework.authorize.AuthorizeAdapter;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import java.util.HashMap;

/**
 * 页面自定义
 *
 */
public class MyAdapter extends AuthorizeAdapter implements View.OnClickListener,
		PlatformActionListener {

	public static final String SDK_SINAWEIBO_UID = "1000000000";
	public static final String SDK_TENCENTWEIBO_UID = "sampletvapp";
	public static final String WECHAT_ADDR = "http://weixin.qq.com/r/xxx";
	public static final String WEBSITE_ADDR = "http://web.vendor.example";

	private CheckedTextView ctvFollow;

	public void onCreate() {
		initHeader();
		String plat = getPlatformName();
		if (SinaWeibo.NAME.equals(plat) || TencentWeibo.NAME.equals(plat)) {
			// Other platforms keep their own listener; only these two are intercepted.
			interceptPlatformActionListener(plat);
		}
	}

	@SuppressWarnings("deprecation")
	private void initHeader() {
		// 隐藏logo
		hideShareSDKLogo();

		TitleLayout llTitle = getTitleLayout();

		// 隐藏取消按钮
		llTitle.getChildAt(0).setVisibility(View.GONE);

		// 隐藏右侧按钮
		llTitle.getChildAt(1).setVisibility(View.GONE);

		TextView tv = llTitle.getTvTitle();
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setPadding(0, 0, 50, 0);
	}

	private PlatformActionListener backListener;

	@SuppressWarnings("deprecation")
	private void interceptPlatformActionListener(String plat) {
		Platform pf = ShareSDK.getPlatform(getActivity(), plat);
		// The previous listener must be read before it is replaced, or backListener would end up
		// pointing at this adapter.
		backListener = pf.getPlatformActionListener();
		pf.setPlatformActionListener(this);
	}

	public void onError(Platform platform, int action, Throwable t) {
		// A failed authorization is forwarded as an error. A failure in any other action is
		// reported to the original listener as a completed authorization with null data.
		if (action == Platform.ACTION_AUTHORIZING) {
			// 先还原，后执行
			platform.setPlatformActionListener(backListener);
			if (backListener != null) {
				backListener.onError(platform, action, t);
			}
		} else {
			platform.setPlatformActionListener(backListener);
			if (backListener != null) {
				backListener.onComplete(platform, Platform.ACTION_AUTHORIZING, null);
			}
		}
	}

	public void onComplete(Platform platform, int arg1, HashMap<String, Object> hashMap) {
	}

	public void onCancel(Platform platform, int action) {
		// Restored before the branch, so the original listener is back on the platform on either
		// path, even when backListener is null.
		platform.setPlatformActionListener(backListener);
		if (action == Platform.ACTION_AUTHORIZING) {
			if (backListener != null) {
				backListener.onCancel(platform, action);
			}
		} else {
			if (backListener != null) {
				backListener.onComplete(platform, Platform.ACTION_AUTHORIZING, null);
			}
		}
	}

	public void onClick(View v) {
		// Assumes the clicked view is a CheckedTextView; any other view throws ClassCastException.
		CheckedTextView ctv = (CheckedTextView) v;
		ctv.setChecked(!ctv.isChecked());
	}

	public void onResize(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		if (ctvFollow != null) {
			// A height drop of more than 100 hides the view, e.g. 1200 to 700 (a drop of 500). A
			// drop of 100 or less, or any growth, shows it again.
			if (oldHeight - newHeight > 100) {
				// 对于输入法显示的情况，隐藏底部菜单
				ctvFollow.setVisibility(View.GONE);
			} else {
				ctvFollow.setVisibility(View.VISIBLE);
			}
		}
	}
}
