/*
 * Tests sharing: a screen's header share button opens a panel of platforms, pick() selects a row
 * and confirms, and ShareSDK records the ShareParams each platform received. setUp starts the stub
 * server and empties the ShareSDK store before every test. A platform therefore shares only after
 * putAccount has given it an account, and getShared lists only the current test's shares, in the
 * order they were made. open() waits until the screen has shown its loaded title, because the
 * share button is linked to the share object only then. Results are read from the recorded params,
 * the result notification, the system chooser intent, and the WeChat entry activity's redirect.
 */
package com.torvetra.android.tvme.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.PicFile;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.module.hottv.activitys.BigPicActivity;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.sns.activity.WXEntryActivity;
import com.torvetra.android.tvme.module.sns.bean.ShareObject;
import com.torvetra.android.tvme.module.sns.utils.SNSTools;
import com.torvetra.android.tvme.module.splash.activitys.SplashActivity;
import com.torvetra.android.tvme.module.star.activitys.StarDetailActivity;
import com.torvetra.android.tvme.module.user.activitys.Login;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 分享：详情、明星、大图页的分享按钮经 SNSTools.showShare 打开分享面板，由所选平台分享 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/** 面板中各平台的位置 */
	private static final int SINA = 0, TENCENT = 1, QZONE = 3;

	/**
	 * Application context, set in setUp and used to build intents and read strings.
	 */
	private Context app;

	@Before
	public void setUp() throws Exception {
		Hosts.server();
		// Removes accounts and shares left by earlier tests, so index 0 of getShared is this
		// test's first share.
		ShareSDK.clearStore();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void movieDetailSharesTheMovieThroughTheChosenPlatform() throws Exception {
		final Activity detail = open(MovieDetailActivity.class, new Intent().putExtra("cntid", "m101"), R.id.header_title, "长河落日");
		// Sina has no account yet, so the share fails: the notification reads 分享失败 and nothing is
		// recorded.
		share(detail, SINA);
		assertEquals("分享失败", notified(detail));
		assertTrue(ShareSDK.getShared(SinaWeibo.NAME).isEmpty());

		ShareSDK.putAccount(SinaWeibo.NAME, "sina-3003", "token", "影迷");
		// The same screen again, now with an account; the returned panel is the one the pick was
		// made in.
		AlertDialog panel = share(detail, SINA);
		assertEquals(7, panel.getListView().getCount());
		Platform.ShareParams sp = ShareSDK.getShared(SinaWeibo.NAME).get(0);
		// The movie title is wrapped in the recommendation sentence, and the source suffix is
		// appended after a comma.
		assertEquals("推荐一部好片：[【#长河落日#】]，一起来看吧！,来自@样例台", sp.text);
		// The shared image is the movie's poster path built as a BIG image with no ImageSource.
		assertEquals(ImageTools.buildUrl("/204x292/m101.png", null, ImageTools.ImageType.BIG), sp.imageUrl);
		assertEquals("分享成功", notified(detail));
	}

	@Test
	public void starAndPhotoScreensShareTheirOwnObject() throws Exception {
		// The account is given before the screen opens, so the QZone pick succeeds.
		ShareSDK.putAccount(QZone.NAME, "qzone-1", "token", "影迷");
		Activity star = open(StarDetailActivity.class, new Intent().putExtra("starid", "s01"), R.id.star_stardetail_name, "林晓雨");
		share(star, QZONE);
		// QZone is checked through the title field; the star's name appears there inside 【】.
		assertEquals("推荐一部好片：【林晓雨】，一起来看吧！", ShareSDK.getShared(QZone.NAME).get(0).title);

		// 同 StateGridActivity 打开大图页的 intent
		ArrayList<PicFile> pics = new ArrayList<PicFile>();
		for (String url : new String[] { "/original/s01_1.png", "/original/s01_2.png" }) {
			PicFile p = new PicFile();
			p.fileurl = url;
			pics.add(p);
		}
		// Index 1 selects the second photo, and the shared image must be that photo's URL; the
		// share object carries only a title.
		Intent i = new Intent(app, BigPicActivity.class).putExtra("picfile", pics.get(1)).putExtra("index", 1)
				.putExtra("piclist", pics).putExtra("shareobj", new ShareObject("【#林晓雨#】", null, null, null));
		share(Robolectric.buildActivity(BigPicActivity.class, i).setup().get(), QZONE);
		// Record 1 is the photo share, made after the star share; its image is built with the TVME
		// source instead of none.
		assertEquals(ImageTools.buildUrl("/original/s01_2.png", ImageTools.ImageSource.TVME, ImageTools.ImageType.BIG),
				ShareSDK.getShared(QZone.NAME).get(1).imageUrl);
	}

	@Test
	public void shareTextFollowsTheKindOfShareObject() throws Exception {
		ShareSDK.putAccount(TencentWeibo.NAME, "tx-1", "token", "影迷");
		// A bare activity is enough, because showShare is called directly rather than from a
		// button.
		Activity screen = Robolectric.setupActivity(Activity.class);
		SNSTools sns = SNSTools.getInstance(screen);
		// 标题 -> 分享文字、分享标题
		String[][] kinds = { { "【#长河落日#】", "推荐一部好片：[【#长河落日#】]，一起来看吧！", "分享：【#长河落日#】" },
				{ "CCTV-1--新闻联播", "我正在看#CCTV-1--新闻联播#，一起来看吧！", "分享：CCTV-1--新闻联播" },
				{ "", "我在用TVME看电视节目，一起来吧！", app.getString(R.string.app_name) } };
		// Each row holds a title, the expected text before the suffix, and the expected title, and
		// the title's form selects the wording. For example, 【#长河落日#】 gets the 推荐一部好片 sentence,
		// CCTV-1--新闻联播 gets 我正在看#…#, and an empty title gets the app sentence with the app name as
		// the title. Share k is record k because the store starts empty.
		for (int k = 0; k < kinds.length; k++) {
			sns.showShare(false, null, new ShareObject(kinds[k][0], null, null, null));
			pick(TENCENT);
			Platform.ShareParams sp = ShareSDK.getShared(TencentWeibo.NAME).get(k);
			// Tencent Weibo gets a different suffix from Sina's ,来自@样例台.
			assertEquals(kinds[k][1] + ",来自 @sampletvapp", sp.text);
			assertEquals(kinds[k][2], sp.title);
			// With no image in the share object, every kind shares the app icon.
			assertEquals(SNSTools.ICON_URL, sp.imageUrl);
		}
		// 面板最后一项“其他”走系统分享，去掉 # [ ]
		sns.showShare(false, null, new ShareObject("【#长河落日#】", null, null, null));
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		// The last row is 其他: the click alone starts the system chooser from the screen, with no
		// positive button involved.
		shadowOf(panel).clickOnItem(panel.getListView().getCount() - 1);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent text = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The system text drops #, [ and ], so [【#长河落日#】] becomes 【长河落日】.
		assertEquals("推荐一部好片：【长河落日】，一起来看吧！", text.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("text/plain", text.getType());

		// A null share object gives a toast instead of a panel.
		sns.showShare(false, null, null);
		assertEquals(app.getString(R.string.sns_share_empty_tips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePanelAndTheSystemShareStartFromTheScreenThatAsks() throws Exception {
		// Another activity is set up first, so the checks below show that the chooser and the
		// panel belong to the screen whose button was pressed, not to an earlier activity.
		Robolectric.buildActivity(Login.class).setup();
		Activity detail = open(MovieDetailActivity.class, new Intent().putExtra("cntid", "m101"), R.id.header_title, "长河落日");
		detail.findViewById(R.id.header_right1).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(panel).clickOnItem(panel.getListView().getCount() - 1);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());

		Activity star = open(StarDetailActivity.class, new Intent().putExtra("starid", "s01"), R.id.star_stardetail_name, "林晓雨");
		star.findViewById(R.id.header_right1).performClick();
		// The panel's context wraps an activity, and its base context must be the star screen
		// itself.
		assertSame(star, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}

	@Test
	public void wechatReachesTheEntryActivityUnderItsConventionalName() throws Exception {
		String pkg = app.getPackageName();
		// WeChat calls <package>.wxapi.WXEntryActivity; the manifest must declare that name with
		// targetActivity set to the real class.
		Intent fromWechat = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity").putExtra("_wxapi_command_type", 3);
		assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().getActivityInfo(fromWechat.getComponent(), 0).targetActivity);
		// Only created, which is enough for the redirect to happen.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWechat).create().get();
		// The entry activity forwards to the splash screen and finishes itself.
		assertEquals(SplashActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		assertTrue(entry.isFinishing());
	}

	/** 按调用方的 intent 打开页面，等到 textId 显示 text（此时分享按钮已接上分享对象） */
	private Activity open(Class<? extends Activity> screenClass, Intent extras, final int textId, final String text) throws Exception {
		// The caller's extras are copied onto an explicit intent for the screen class.
		final Activity screen = Robolectric.buildActivity(screenClass, new Intent(app, screenClass).putExtras(extras)).setup().get();
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(((TextView) screen.findViewById(textId)).getText().toString());
			}
		});
		return screen;
	}

	/** 点页头的分享按钮，在面板中选平台并发送；返回面板 */
	private static AlertDialog share(Activity screen, int platform) {
		// header_right1 is the share button on each of these screens.
		screen.findViewById(R.id.header_right1).performClick();
		return pick(platform);
	}

	private static AlertDialog pick(int platform) {
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		// clickOnItem selects the platform row, and the positive button then sends; the latest
		// dialog is fetched again because the button belongs to whatever dialog is now on top.
		shadowOf(panel).clickOnItem(platform);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted share callbacks, so results and notifications exist before the caller
		// checks them.
		ShadowLooper.idleMainLooper();
		return panel;
	}

	/** 最近一条分享结果通知的文字 */
	private static String notified(Activity screen) {
		NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Takes the last notification posted; it throws when none has been posted.
		return all.get(all.size() - 1).extras.getString(Notification.EXTRA_TEXT);
	}
}
