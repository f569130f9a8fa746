/*
 * Stand-in for ShareSDK (cn.sharesdk), the sign-in and share service that no registry serves.
 * Nothing leaves the process: the "service" is a store that only tests fill (putAccount,
 * putFollowing). A platform is authorised only with the ids a test's own call put there;
 * otherwise authorize, listFriend and share report an error through the PlatformActionListener.
 * Callbacks are posted to the main thread's queue, so they come after the caller's own code.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ShareSDK 入口：初始化、按名称取平台。
 */
public class ShareSDK {

	/** 平台名称，即 getPlatformList 的顺序 */
	private static final String[] NAMES = { SinaWeibo.NAME, TencentWeibo.NAME, QQ.NAME, QZone.NAME,
			Wechat.NAME, WechatMoments.NAME };

	/** getPlatform 按名称缓存的平台 */
	private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	/** 测试放入的账号：平台名称 -> 用户id、token、昵称 */
	private static final HashMap<String, String[]> ACCOUNTS = new HashMap<String, String[]>();

	/** 测试放入的关注：平台名称 -> 关注列表 */
	private static final HashMap<String, ArrayList<HashMap<String, Object>>> FOLLOWINGS = new HashMap<String, ArrayList<HashMap<String, Object>>>();

	/** 各平台收到的分享 */
	private static final HashMap<String, ArrayList<Platform.ShareParams>> SHARED = new HashMap<String, ArrayList<Platform.ShareParams>>();

	private static Handler sMainHandler;

	/** The stand-in has no app key or server to set up. */
	public static void initSDK(Context context) {
	}

	/**
	 * 按名称取平台，同一名称总是同一个实例；未知名称返回 null。
	 */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null) {
			platform = newPlatform(context, name);
			if (platform != null) {
				PLATFORMS.put(name, platform);
			}
		}
		return platform;
	}

	/** 所有平台 */
	public static Platform[] getPlatformList(Context context) {
		Platform[] list = new Platform[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			list[i] = getPlatform(context, NAMES[i]);
		}
		return list;
	}

	private static Platform newPlatform(Context context, String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo(context);
		} else if (TencentWeibo.NAME.equals(name)) {
			return new TencentWeibo(context);
		} else if (QQ.NAME.equals(name)) {
			return new QQ(context);
		} else if (QZone.NAME.equals(name)) {
			return new QZone(context);
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments(context);
		}
		return null;
	}

	// ---------------- 测试用：只有测试调用 ----------------

	/**
	 * Test only: the service will authorise the platform with these ids.
	 */
	public static synchronized void putAccount(String platform, String userId, String token, String nickname) {
		ACCOUNTS.put(platform, new String[] { userId, token, nickname });
	}

	/**
	 * Test only: adds one account that the platform's user follows.
	 */
	public static synchronized void putFollowing(String platform, String uid, String screenName, String description) {
		ArrayList<HashMap<String, Object>> list = FOLLOWINGS.get(platform);
		if (list == null) {
			list = new ArrayList<HashMap<String, Object>>();
			FOLLOWINGS.put(platform, list);
		}
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", uid);
		user.put("screen_name", screenName);
		user.put("description", description);
		list.add(user);
	}

	/**
	 * Test only: what the platform was asked to share, oldest first.
	 */
	public static synchronized List<Platform.ShareParams> getShared(String platform) {
		ArrayList<Platform.ShareParams> list = SHARED.get(platform);
		return list == null ? new ArrayList<Platform.ShareParams>() : new ArrayList<Platform.ShareParams>(list);
	}

	/**
	 * Test only: forgets the accounts, followings, shares, every platform's authorisation and the
	 * cached platforms.
	 */
	public static synchronized void clearStore() {
		ACCOUNTS.clear();
		FOLLOWINGS.clear();
		SHARED.clear();
		PLATFORMS.clear();
		PlatformDb.clearAll();
	}

	// ---------------- 平台使用 ----------------

	/** 从账号库授权：库中有该平台的账号时写入平台的 db */
	static synchronized boolean authorizeFromStore(Platform platform) {
		String[] account = ACCOUNTS.get(platform.getName());
		if (account == null) {
			return false;
		}
		PlatformDb db = platform.getDb();
		db.put(PlatformDb.KEY_USER_ID, account[0]);
		db.put(PlatformDb.KEY_TOKEN, account[1]);
		db.put(PlatformDb.KEY_NICKNAME, account[2]);
		return true;
	}

	/** 第 page 页（从0开始）的关注，每页 count 个 */
	static synchronized HashMap<String, Object> listFollowings(String platform, int count, int page) {
		ArrayList<HashMap<String, Object>> all = FOLLOWINGS.get(platform);
		if (all == null) {
			all = new ArrayList<HashMap<String, Object>>();
		}
		int from = Math.min(Math.max(page, 0) * count, all.size());
		int to = Math.min(from + count, all.size());
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("users", new ArrayList<HashMap<String, Object>>(all.subList(from, to)));
		res.put("total_number", all.size());
		return res;
	}

	static synchronized void recordShare(String platform, Platform.ShareParams params) {
		ArrayList<Platform.ShareParams> list = SHARED.get(platform);
		if (list == null) {
			list = new ArrayList<Platform.ShareParams>();
			SHARED.put(platform, list);
		}
		list.add(params);
	}

	/** 回调放到主线程队列里 */
	static synchronized void post(Runnable r) {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		sMainHandler.post(r);
	}
}
