/*
 * Shares the configured content to one platform. If a platform name is preset, it shares straight
 * to that platform. Otherwise a dialog lists every platform ShareSDK returns and, when a share
 * object is set, one extra item that hands off to the system share through SNSTools. The setters
 * are meant to be called before show. For each share the params are built from the fields, edited
 * in a text dialog unless silent, passed to the customize callback, and sent with this object as
 * the platform listener. Results are posted to a main-looper Handler and shown as a notification,
 * or as a toast when no icon is set.
 */
package com.torvetra.android.tvme.module.sns.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.sns.bean.ShareObject;
import com.torvetra.android.tvme.module.sns.listener.ShareContentCustomizeCallback;
import com.torvetra.android.tvme.module.sns.utils.SNSTools;

import java.util.HashMap;

/**
 * 一键分享
 * <p>
 * 未指定平台时弹出分享面板，列出各平台（有分享对象时另有“其他”，走系统分享）；选中平台后，
 * 非静默分享先弹出编辑框修改分享文字，再经定制回调调整参数，由该平台分享。结果以通知告知。
 */
public class OnekeyShare implements PlatformActionListener, Handler.Callback {

	/**
	 * One fixed channel and one id, so each new result replaces the previous notification.
	 */
	private static final String NOTIFY_CHANNEL = "sns_share";
	private static final int NOTIFY_ID = 1;

	/** 回调结果，放在 msg.what */
	private static final int MSG_COMPLETE = 1;
	private static final int MSG_ERROR = 2;
	private static final int MSG_CANCEL = 3;

	/**
	 * 0 means no icon was set, which makes showNotification use a toast.
	 */
	private int notifyIcon;
	private String notifyTitle;

	private String title;
	private String titleUrl;
	private String text;
	private String imagePath;
	private String appPath;
	private String imageUrl;
	private String url;
	private String comment;
	private String site;
	private String siteUrl;

	/** 静默分享：不弹编辑框 */
	private boolean silent;

	/** 指定的平台名称，为空则弹出面板 */
	private String platform;

	/** 分享对象，有它才提供系统分享 */
	private ShareObject shareObj;

	private ShareContentCustomizeCallback customizeCallback;

	private Context mContext;

	private Handler mHandler;

	/** 分享结果的通知图标和标题 */
	public void setNotification(int icon, String title) {
		notifyIcon = icon;
		notifyTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/** 应用文件路径（微信分享应用时用） */
	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setShareObj(ShareObject shareObj) {
		this.shareObj = shareObj;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	/**
	 * 启动分享：指定了平台则直接分享到该平台，否则弹出分享面板
	 */
	public void show(Context context) {
		mContext = context;
		// Created here because the callbacks post to it; show must run before any share.
		mHandler = new Handler(Looper.getMainLooper(), this);
		if (platform != null) {
			Platform plat = ShareSDK.getPlatform(context, platform);
			// When getPlatform returns null, nothing happens and no message is shown.
			if (plat != null) {
				share(plat);
			}
		} else {
			showPanel();
		}
	}

	private void showPanel() {
		final Platform[] platforms = ShareSDK.getPlatformList(mContext);
		// There is one extra slot only when shareObj is set. Example: 6 platforms give 7 names,
		// and the last one sits at index 6.
		String[] names = new String[shareObj == null ? platforms.length : platforms.length + 1];
		for (int i = 0; i < platforms.length; i++) {
			names[i] = getDisplayName(platforms[i]);
		}
		if (shareObj != null) {
			names[platforms.length] = mContext.getString(R.string.sns_stub_share_other);
		}
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.sns_share_title_other)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Indices below platforms.length match the platform array one to one; the
						// one extra index is the system share.
						if (which < platforms.length) {
							share(platforms[which]);
						} else {
							// 系统分享，SNSTools 记着同一个分享对象
							SNSTools.getInstance(mContext).shareOther();
						}
					}
				}).show();
	}

	/** 平台的显示名称 */
	private String getDisplayName(Platform plat) {
		String name = plat.getName();
		// 0 marks a platform with no display string, so its SDK name is shown as is.
		int res = 0;
		if (SinaWeibo.NAME.equals(name)) {
			res = R.string.sinaweibo;
		} else if (TencentWeibo.NAME.equals(name)) {
			res = R.string.tencentweibo;
		} else if (QQ.NAME.equals(name)) {
			res = R.string.sns_stub_qq;
		} else if (QZone.NAME.equals(name)) {
			res = R.string.sns_stub_qzone;
		} else if (Wechat.NAME.equals(name)) {
			res = R.string.sns_stub_wechat;
		} else if (WechatMoments.NAME.equals(name)) {
			res = R.string.sns_stub_wechat_moments;
		}
		return res == 0 ? name : mContext.getString(res);
	}

	/**
	 * 分享到指定平台：非静默时先编辑文字
	 */
	private void share(final Platform plat) {
		// The params are built before the dialog so the editor starts from the configured text.
		final Platform.ShareParams sp = buildShareParams(plat);
		if (silent) {
			doShare(plat, sp);
			return;
		}
		final EditText editText = new EditText(mContext);
		editText.setText(sp.text);
		new AlertDialog.Builder(mContext)
				.setTitle(getDisplayName(plat))
				.setView(editText)
				.setPositiveButton(R.string.sns_stub_share_send, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Whatever the user typed replaces the text, even an empty string. The
						// negative button only closes the dialog, and nothing is shared.
						sp.text = editText.getText().toString();
						doShare(plat, sp);
					}
				})
				.setNegativeButton(R.string.sns_stub_cancel, null)
				.show();
	}

	/**
	 * 用平台自己的 ShareParams（定制回调按平台强转），没有则用通用的
	 */
	private Platform.ShareParams buildShareParams(Platform plat) {
		Platform.ShareParams sp;
		try {
			// Looks for a nested ShareParams class inside the platform's class, such as
			// Outer$ShareParams, so the customize callback can cast to the platform's own type.
			// Any failure falls back to the generic ShareParams.
			sp = (Platform.ShareParams) Class.forName(plat.getClass().getName() + "$ShareParams").newInstance();
		} catch (Exception e) {
			sp = new Platform.ShareParams();
		}
		sp.title = title;
		sp.titleUrl = titleUrl;
		sp.text = text;
		sp.imagePath = imagePath;
		sp.imageUrl = imageUrl;
		sp.url = url;
		// The app path is carried in filePath.
		sp.filePath = appPath;
		sp.comment = comment;
		sp.site = site;
		sp.siteUrl = siteUrl;
		return sp;
	}

	private void doShare(Platform plat, Platform.ShareParams sp) {
		// The callback runs after the user's edit, so anything it sets overrides both the fields
		// and the edited text.
		if (customizeCallback != null) {
			customizeCallback.onShare(plat, sp);
		}
		// The listener is set on the chosen platform just before sharing, so its result comes back
		// to this object.
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}

	// 平台回调可能不在主线程，转到 handler 处理

	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// The platform is passed in obj and the action in arg1, but handleMessage reads only what.
		mHandler.obtainMessage(MSG_COMPLETE, action, 0, plat).sendToTarget();
	}

	public void onError(Platform plat, int action, Throwable t) {
		mHandler.obtainMessage(MSG_ERROR, action, 0, plat).sendToTarget();
	}

	public void onCancel(Platform plat, int action) {
		mHandler.obtainMessage(MSG_CANCEL, action, 0, plat).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every action's result is reported the same way; arg1 is never checked.
		switch (msg.what) {
		case MSG_COMPLETE:
			showNotification(mContext.getString(R.string.sns_stub_share_completed));
			break;
		case MSG_ERROR:
			showNotification(mContext.getString(R.string.sns_stub_share_failed));
			break;
		case MSG_CANCEL:
			showNotification(mContext.getString(R.string.sns_stub_share_canceled));
			break;
		}
		return true;
	}

	/**
	 * 以通知告知分享结果；没有设置通知图标时用 Toast
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(String result) {
		// Without an icon, a toast is shown and no channel or notification is created.
		if (notifyIcon == 0) {
			Messager.showToast(mContext, result, Toast.LENGTH_SHORT);
			return;
		}
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O a channel is required. Creating it again with the same id does not
			// add a second channel.
			nm.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL, notifyTitle,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(mContext, NOTIFY_CHANNEL);
		} else {
			builder = new Notification.Builder(mContext);
		}
		builder.setSmallIcon(notifyIcon).setContentTitle(notifyTitle).setContentText(result)
				.setTicker(result).setAutoCancel(true);
		// build() exists from Jelly Bean on; older releases use the deprecated getNotification().
		Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
				? builder.build() : builder.getNotification();
		nm.notify(NOTIFY_ID, notification);
	}
}
