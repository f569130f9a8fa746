/*
 * Tests third-party login from the Login screen. setUp starts the stub server and empties the
 * ShareSDK store, so a platform authorises only if the test gives it an account first. With a Sina
 * account, pressing the button finishes Login with result code 2 and saves the weibo nickname.
 * Pressing QQ with no account leaves the screen open and nobody logged in.
 */
package com.torvetra.android.tvme.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.User;
import com.torvetra.android.tvme.module.user.activitys.Login;
import com.torvetra.android.tvme.utils.ShareTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** 第三方登录：新浪、QQ 按钮经 SNSTools 授权，再用 Account.loginThrid 登录 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

	@Before
	public void setUp() throws Exception {
		Hosts.server();
		ShareSDK.clearStore();
	}

	@Test
	public void sinaButtonLogsInWithTheWeiboAccount() throws Exception {
		ShareSDK.putAccount(SinaWeibo.NAME, "sina-1001", "token", "微博用户");
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The Sina button authorises with the account set above, then logs in through
		// Account.loginThrid.
		login.findViewById(R.id.account_sina_btn).performClick();
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(2, shadowOf(login).getResultCode());
		Context app = RuntimeEnvironment.getApplication();
		// CheckLogin is false here and true after the failed QQ attempt below, so false means a
		// user is saved.
		assertFalse(ShareTools.CheckLogin(app));
		// The saved user's nickname comes from the authorised weibo account.
		assertEquals("微博用户", ShareTools.getUser(app, null).nickname);
	}

	@Test
	public void authorisationErrorLeavesTheUserLoggedOut() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// QQ has no account in the emptied store, so authorisation fails.
		login.findViewById(R.id.account_qq_btn).performClick();
		ShadowLooper.idleMainLooper();
		// The dialog opened for the attempt is no longer showing after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(login.isFinishing());
		assertTrue(ShareTools.CheckLogin(RuntimeEnvironment.getApplication()));
	}
}
