/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the hook that customises
 * ShareSDK's authorisation page. The stand-in authorises from its store and shows no such page,
 * so no page ever hosts an adapter and its getters answer null.
 */
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

/**
 * 授权页自定义
 */
public class AuthorizeAdapter {

	private Activity activity;

	private String platformName;

	private TitleLayout titleLayout;

	/** 授权页创建时调用 */
	public void onCreate() {
	}

	/** 授权页大小变化时调用 */
	public void onResize(int newWidth, int newHeight, int oldWidth, int oldHeight) {
	}

	public Activity getActivity() {
		return activity;
	}

	public String getPlatformName() {
		return platformName;
	}

	public TitleLayout getTitleLayout() {
		return titleLayout;
	}

	/** 隐藏 ShareSDK 标志：替身的授权没有页面，也就没有标志 */
	public void hideShareSDKLogo() {
	}
}
