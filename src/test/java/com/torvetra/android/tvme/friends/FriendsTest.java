/*
 * Robolectric tests of the Friends section of AppMain. setUp logs in through QQ, opens menu item 5
 * and clicks the add-friends button. The tests then check tab switching, the phone route to
 * VeryPhone or FriendsImport, and the Sina Weibo flow of authorise, bind and invite to followings,
 * using the accounts and followings the test puts in ShareSDK's store. A last test checks the
 * toast when authorising another weibo fails. The main field is shared between setUp and the
 * tests.
 */
package com.torvetra.android.tvme.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.AccountType;
import com.torvetra.android.tvme.api.bean.User;
import com.torvetra.android.tvme.module.friends.activitys.FriendsImport;
import com.torvetra.android.tvme.module.friends.fragments.FriendsAdd;
import com.torvetra.android.tvme.module.friends.fragments.FriendsFragment;
import com.torvetra.android.tvme.module.friends.fragments.SampleContacts;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.user.activitys.VeryPhone;
import com.torvetra.android.tvme.utils.ShareTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 好友：菜单“好友”的两页；添加好友按手机、新浪微博 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private AppMain main;

	@Before
	public void setUp() throws Exception {
		Hosts.server();
		// Clear ShareSDK's store so accounts, followings and shares from an earlier test do not
		// carry over.
		ShareSDK.clearStore();
		Context app = RuntimeEnvironment.getApplication();
		// Friend pages need a logged-in user, created here through a QQ login on the stub server.
		ShareTools.saveUser(app, (User) new Account(app).loginThrid(AccountType.TYPE_QQ, "qq-friends", "看客").data);
		main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		((ListView) main.findViewById(R.id.listView)).performItemClick(null, 5, 5);
		ShadowLooper.idleMainLooper();
		// Robolectric 的 ShadowTabHost.addTab 不像 TabHost 那样切到第一页，先点“添加好友”
		main.findViewById(R.id.friends_add_btn).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void friendsEntryShowsTheAddPageThenTheFriendsList() {
		Fragment friends = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(friends instanceof FriendsFragment);
		// tab() reads the fragment in the tab content area. It is the add page because setUp
		// clicked it.
		assertTrue(tab() instanceof FriendsAdd);
		main.findViewById(R.id.friends_list_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(tab() instanceof SampleContacts);
		// The friends list starts empty and shows its empty-state text.
		assertEquals(main.getString(R.string.sns_stub_friends_empty),
				((TextView) tab().getView().findViewById(android.R.id.empty)).getText().toString());
	}

	@Test
	public void phoneGoesToVeryPhoneUntilAPhoneIsBoundThenToTheImport() {
		// No phone is saved for the user yet, so the phone entry goes to VeryPhone.
		main.findViewById(R.id.friend_add_phone).performClick();
		assertEquals(VeryPhone.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Once a phone is stored through ShareTools, the same button opens the import screen with
		// the contact argument.
		ShareTools.savePhone(main, "13800000000");
		main.findViewById(R.id.friend_add_phone).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FriendsImport.class.getName(), next.getComponent().getClassName());
		assertEquals(FriendsFragment.ARG_CONTACT, next.getStringExtra(FriendsFragment.ARG_KEY));
	}

	@Test
	public void sinaWeiboAuthorisesBindsThenListsTheFollowingsToInvite() throws Exception {
		// Seed ShareSDK with an authorised Sina Weibo account and two followings for the flow to
		// read.
		ShareSDK.putAccount(SinaWeibo.NAME, "sina-2002", "token", "微博看客");
		ShareSDK.putFollowing(SinaWeibo.NAME, "1", "小明", "演员");
		ShareSDK.putFollowing(SinaWeibo.NAME, "2", "小红", "歌手");
		main.findViewById(R.id.friend_add_sn).performClick();
		ShadowLooper.idleMainLooper();
		// 授权的微博帐号绑到登录用户名下
		Hosts.waitFor(() -> new Account(main).loginThrid(AccountType.TYPE_QQ, "qq-friends", "看客").data.thirds.stream()
				.anyMatch(t -> "TYPE_WB_SN".equals(t.type) && "sina-2002".equals(t.thirdid)));
		Dialog follow = ShadowDialog.getLatestDialog();
		ListView list = (ListView) follow.findViewById(R.id.sns_follow_list);
		assertEquals(2, list.getAdapter().getCount());
		// Picking row 1 selects 小红. The invite then shares the share text prefixed with "@小红 ".
		list.performItemClick(null, 1, 1);
		follow.findViewById(R.id.sns_follow_invite).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("@小红 " + main.getString(R.string.sns_share_share), ShareSDK.getShared(SinaWeibo.NAME).get(0).text);
		assertEquals(main.getString(R.string.sns_stub_follow_invite_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboAuthorisationErrorSaysTheBindingFailed() {
		// Nothing is stored in ShareSDK for this weibo, and the test expects the failed
		// authorisation to end in the binding-failed toast.
		main.findViewById(R.id.friend_add_tx).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("账号绑定失败", ShadowToast.getTextOfLatestToast());
	}

	private Fragment tab() {
		return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}
}
