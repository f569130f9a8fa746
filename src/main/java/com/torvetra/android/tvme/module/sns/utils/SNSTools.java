/*
 * Wraps ShareSDK so screens can authorise Sina Weibo, Tencent Weibo and QZone accounts, list
 * friends, and share a ShareObject. The SDK starts once in the singleton; each getInstance call
 * then retargets mContext at the caller. showShare builds the title and text from the object's
 * title, picks an image path and a network picture with fallbacks, and opens the OnekeyShare
 * panel. It also remembers the object, so shareOther, which sends the same text through the
 * Android chooser, shows a tip instead of sharing until showShare has run once.
 */
package com.torvetra.android.tvme.module.sns.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.torvetra.android.common.config.Configuration;
import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.sns.activity.OnekeyShare;
import com.torvetra.android.tvme.module.sns.bean.ShareObject;
import com.torvetra.android.tvme.module.sns.listener.ShareContentCallBack;

/**
 * SNS分享工具
 */
public class SNSTools {
    /**
     * Network picture handed to the share panel whenever the ShareObject carries no url.
     */
    public final static String ICON_URL = "http://file.media.example/icon.png";
    /**
     * Used as the title link, the share url and the site url in every showShare call.
     */
    public final static String TVMI_WEBSITE = "http://www.media.example";
    private Context mContext;
    private static SNSTools instance = null;
	/**
	 * Last object passed to showShare; it is the only source shareOther reads.
	 */
	private ShareObject object;

    /**
     * The SDK is initialised once, with whichever context first reaches getInstance.
     */
    private SNSTools(Context context) {
        mContext = context;
        ShareSDK.initSDK(context);
    }

    /**
     * Lazy singleton without synchronisation, so it is meant for the main thread. Each call hands
     * it the caller's context, so the share panel opens on, and shareOther (which casts it to
     * Activity) starts from, the screen that asks.
     */
    public static SNSTools getInstance(Context context) {
        if (instance == null) {
            instance = new SNSTools(context);
        }
        instance.mContext = context;
        return instance;
    }

    public void authorizeQZone(PlatformActionListener listener) {
        QZone weibo = new QZone(mContext);
        weibo.SSOSetting(false);
        weibo.setPlatformActionListener(listener);
        weibo.authorize();
    }

    public void txlistFriends(PlatformActionListener listener, int count,
            int page, String account) {
        TencentWeibo weibo = new TencentWeibo(mContext);
        weibo.setPlatformActionListener(listener);
        weibo.listFriend(count, page, account);
    }

    public void authorizeTencentWeibo(PlatformActionListener listener) {
        TencentWeibo weibo = new TencentWeibo(mContext);
        weibo.SSOSetting(false);
        weibo.setPlatformActionListener(listener);
        weibo.authorize();

    }

    public void authorizeQQ(PlatformActionListener listener) {
        QZone weibo = new QZone(mContext);
        weibo.SSOSetting(false);
        weibo.setPlatformActionListener(listener);
        weibo.authorize();

    }

    public void authorizeWeibo(PlatformActionListener listener) {
        SinaWeibo weibo = new SinaWeibo(mContext);
        weibo.SSOSetting(false);
        weibo.setPlatformActionListener(listener);
        weibo.authorize();
    }

    public void weibolistFriends(PlatformActionListener listener, int count,
            int page, String account) {
        SinaWeibo weibo = new SinaWeibo(mContext);
        weibo.setPlatformActionListener(listener);
        weibo.listFriend(count, page, account);

    }

    /**
     * 检查指定平台是否已授权
     * 
     * @param name 平台名称
     * @return 平台是否有效
     */
    public boolean isValid(String name) {
        Platform platform = getPlatform(name);
        return platform.isValid();
    }

    /**
     * Sets the listener on whatever ShareSDK returns for the name, so callbacks for the next
     * action on that platform reach the caller.
     */
    public Platform getPlatform(PlatformActionListener listener, String name) {
        Platform platform = getPlatform(name);
        platform.setPlatformActionListener(listener);
        return platform;
    }

    /**
     * A null name gives null; any other name is looked up through ShareSDK with the current
     * context.
     */
    private Platform getPlatform(String name) {
        Platform platform = null;
        if (name != null) {
            platform = ShareSDK.getPlatform(mContext, name);
        }
        return platform;
    }

	public void showShare(boolean silent, String platform, ShareObject object) {
		// Nothing is remembered for shareOther when the object is null, because this returns
		// before the field is set.
		if (object == null) {
			Messager.showToast(mContext,
					mContext.getString(R.string.sns_share_empty_tips),
					Toast.LENGTH_LONG);
            return;
        }
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.icon_share,
				mContext.getString(R.string.app_name));
        // 标题的内容
		String title = buildTitle(object);
        oks.setTitle(title);
        // 标题的超链接
        oks.setTitleUrl(TVMI_WEBSITE);
        // 分享内容
		String content = buildContent(object);
        oks.setText(content);
        // 图片
		String localPath = object.localPath;
		// With no local file, the path falls back to the "pic_share_path" property, which
		// SplashActivity sets to share.png under Config.ImagePath.
		if (TextUtils.isEmpty(localPath)) {
			localPath = Configuration.getProperty("pic_share_path");
		}
		oks.setImagePath(localPath);
        oks.setAppPath(localPath);
        // 网络图片
		String netpic = object.url;
		if (TextUtils.isEmpty(netpic)) {
			netpic = ICON_URL;
		}
		oks.setImageUrl(netpic);
        oks.setUrl(TVMI_WEBSITE);
        // 评论
        oks.setComment(content);
        // 站点名称
        oks.setSite(title);
        // 站点地址
        oks.setSiteUrl(TVMI_WEBSITE);
        oks.setSilent(silent);
		oks.setShareObj(object);
		// Stored after the panel is configured so a later shareOther reuses exactly this object.
		this.object = object;
        // A platform is set on the panel only when a name is given; otherwise it keeps its own
        // default.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // 编辑或者无编辑状态下分享回调
        oks.setShareContentCustomizeCallback(new ShareContentCallBack());
        // 启动分享
        oks.show(mContext);
    }

	/**
	 * An empty title gives just the app name; a title such as "Evening News" is put into the
	 * sns_share_title template through String.format.
	 */
	private String buildTitle(ShareObject object) {
		String title = null;
		if (TextUtils.isEmpty(object.title)) {
			title = mContext.getString(R.string.app_name);
		} else {
			String s = mContext.getString(R.string.sns_share_title);
			title = String.format(s, object.title);
		}
		return title;
	}

	/**
	 * Needs showShare to have stored an object, and needs the context from the latest getInstance
	 * call to be an Activity, because of the cast below.
	 */
	public void shareOther() {
		if (object == null) {
			Messager.showToast(mContext, R.string.sns_share_empty_tips,
					Toast.LENGTH_LONG);
			return;
		}
		String content = buildContent(object);
		// Removes every '#', '[' and ']', so "#News# [Live]" becomes "News Live".
		content = content.replace("#", "").replace("[", "").replace("]", "");
		String localPath = object.localPath;
		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from((Activity) mContext);
		// Unlike showShare, there is no fallback to the configured share picture here; without a
		// local path only plain text is sent.
		if (!TextUtils.isEmpty(localPath)) {
			builder.setStream(Uri.parse("file://" + localPath));
			builder.setType("image/jpeg");
		} else {
			builder.setType("text/plain");
		}
		builder.setText(content);
		builder.setSubject(content)
				.setChooserTitle(mContext.getString(R.string.sns_share_title_other))
				.getIntent().putExtra(Intent.EXTRA_HTML_TEXT, content);
		// support-v4 r7 的 IntentBuilder 没有 setHtmlText，html 文本直接放进 intent
		builder.startChooser();
	}

	/**
	 * A title containing "--" uses the sns_share_epg template, so "News--Evening" is formatted as
	 * a programme, while "Inception" uses sns_share_movie; an empty title gives the fixed
	 * sns_share_share text.
	 */
	private String buildContent(ShareObject object) {
		String content = null;
		if (TextUtils.isEmpty(object.title)) {
			content = mContext.getString(R.string.sns_share_share);
		} else {
			if (object.title.contains("--")) {
				String s = mContext.getString(R.string.sns_share_epg);
				content = String.format(s, object.title);
			} else {
				String s = mContext.getString(R.string.sns_share_movie);
				content = String.format(s, object.title);
			}
		}
		return content;
	}

    /**
     * 获取平台的显示名称
     * 
     * @param plat
     * @return
     */
    public String getPlatformName(Platform plat) {
        if (plat == null)
            return null;

        String genericName = plat.getName();
        if (genericName == null)
            return null;

        // 0 means no localised name was found, so the SDK name is returned unchanged; only Sina
        // Weibo and Tencent Weibo get translated labels.
        int res = 0;
        if (SinaWeibo.NAME.equals(genericName)) {
            res = R.string.sinaweibo;
        } else if (TencentWeibo.NAME.equals(genericName)) {
            res = R.string.tencentweibo;
        }
        if (res != 0) {
            genericName = mContext.getString(res);
        }
        return genericName;
    }

    /**
     * Turns an action code into a readable label for logs; codes 5 to 8 are matched by literal
     * values, and any code not listed gives "UNKNOWN".
     */
    public String actionToString(int action) {
        switch (action) {
        case Platform.ACTION_AUTHORIZING:
            return "ACTION_AUTHORIZING";
        case Platform.ACTION_GETTING_FRIEND_LIST:
            return "ACTION_GETTING_FRIEND_LIST";
        case 6:
            return "ACTION_FOLLOWING_USER";
        case 5:
            return "ACTION_SENDING_DIRECT_MESSAGE";
        case 7:// 获取最新微博
            return "ACTION_TIMELINE";
        case 8:
            return "ACTION_USER_INFOR";
        case Platform.ACTION_SHARE:// 分享消息
            return "ACTION_SHARE";
        default:
            return "UNKNOWN";
        }
    }
}
