/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves. A platform is authorised only
 * from the store that tests fill (ShareSDK.putAccount); authorize, listFriend and share otherwise
 * call onError. listFriend answers with the store's followings ("users": a list of maps with "id",
 * "screen_name" and "description"; "total_number"); share keeps the params for
 * ShareSDK.getShared. Every callback is posted to the main thread's queue.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * 第三方平台（新浪微博、腾讯微博、QQ、QQ空间、微信）。
 */
public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_GETTING_FRIEND_LIST = 2;
	public static final int ACTION_SHARE = 9;

	protected final Context context;

	private final PlatformDb db;

	private PlatformActionListener listener;

	public Platform(Context context) {
		this.context = context;
		db = new PlatformDb(getName());
	}

	/** 平台名称，如 "SinaWeibo" */
	public abstract String getName();

	public PlatformDb getDb() {
		return db;
	}

	public PlatformActionListener getPlatformActionListener() {
		return listener;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** The stand-in has no client app to sign in through: every authorisation uses the store. */
	public void SSOSetting(boolean disabled) {
	}

	/** 是否已授权 */
	public boolean isValid() {
		return db.isValid();
	}

	/** 授权：只有测试放入账号库的账号才能授权成功 */
	public void authorize() {
		if (ShareSDK.authorizeFromStore(this)) {
			complete(ACTION_AUTHORIZING, null);
		} else {
			error(ACTION_AUTHORIZING);
		}
	}

	/**
	 * 第 page 页（从0开始）的关注，每页 count 个；account 为空即当前授权用户（替身只有这一份关注）。
	 */
	public void listFriend(int count, int page, String account) {
		if (isValid() || ShareSDK.authorizeFromStore(this)) {
			complete(ACTION_GETTING_FRIEND_LIST, ShareSDK.listFollowings(getName(), count, page));
		} else {
			error(ACTION_GETTING_FRIEND_LIST);
		}
	}

	/** 分享；未授权时先从账号库授权 */
	public void share(ShareParams params) {
		if (isValid() || ShareSDK.authorizeFromStore(this)) {
			ShareSDK.recordShare(getName(), params);
			complete(ACTION_SHARE, new HashMap<String, Object>());
		} else {
			error(ACTION_SHARE);
		}
	}

	private void complete(final int action, final HashMap<String, Object> res) {
		ShareSDK.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	private void error(final int action) {
		final Throwable t = new IllegalStateException(getName() + " has no account in the ShareSDK stand-in's store");
		ShareSDK.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onError(Platform.this, action, t);
				}
			}
		});
	}

	/**
	 * 分享参数，各平台的 ShareParams 继承它。
	 */
	public static class ShareParams {
		public String title;
		public String titleUrl;
		public String text;
		public String imagePath;
		public String imageUrl;
		public String url;
		public String filePath;
		public String comment;
		public String site;
		public String siteUrl;
		public int shareType;
	}
}
