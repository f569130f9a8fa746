/*
 * Robolectric tests of account flows against the stub server: code login from the menu, refused
 * codes, registration from login, phone binding, password reset and logout from settings. Each
 * test prepares users through Account calls and reads the codes the stub issues with
 * verificationCode. It then fills fields, clicks, and polls for toasts or finishing. Results of
 * activities started for result are handed back by hand, after which the tests check stored user
 * data and whether the menu shows a login entry.
 */
package com.torvetra.android.tvme.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.AccountType;
import com.torvetra.android.tvme.module.home.fragments.HomeFragment;
import com.torvetra.android.tvme.module.main.bean.NXMenu;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.user.activitys.Login;
import com.torvetra.android.tvme.module.user.activitys.Register;
import com.torvetra.android.tvme.module.user.activitys.ResetPassword;
import com.torvetra.android.tvme.module.user.activitys.VeryPhone;
import com.torvetra.android.tvme.utils.ShareTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** 帐号：手机号加验证码登录、注册、验证绑定手机、重设密码、在设置里退出，都经 stubs/server */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The application context that ShareTools and Account read and write.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void loginByPhoneAndCodeFromTheMenu() throws Exception {
		StubServer server = Hosts.server();
		// The user is registered through the API first, so the login screen only has to sign in.
		String userid = register(server, "139040400001");
		AppMain main = start();
		// Captures the intent from the menu, so Login can be built with it and its result returned
		// later.
		ShadowActivity.IntentForResult forLogin = pickForResult(main, R.string.main_menu_login);
		Login login = Robolectric.buildActivity(Login.class, forLogin.intent).setup().get();

		type(login, R.id.account_userid, "139040400001");
		// In this screen the resetPassword button is what requests the code, and the test waits
		// for the code_send toast.
		login.findViewById(R.id.resetPassword).performClick();
		waitForToast(login.getString(R.string.code_send));
		// The code is read from the stub, so it matches what the server expects for this phone.
		type(login, R.id.account_password, server.verificationCode("139040400001"));
		login.findViewById(R.id.btn_account_login).performClick();
		waitForFinish(login);

		assertEquals(userid, ShareTools.getUserId(app));
		assertEquals("139040400001", ShareTools.getPhone(app));
		returnTo(main, forLogin, login);
		// After a successful login the menu no longer has a login entry.
		assertEquals(-1, position(main, R.string.main_menu_login));
	}

	@Test
	public void loginRefusesAnEmptyOrWrongCode() throws Exception {
		StubServer server = Hosts.server();
		register(server, "139040400002");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		type(login, R.id.account_userid, "139040400002");

		login.findViewById(R.id.btn_account_login).performClick();
		// An empty code is refused on the field before any request is made.
		assertNotNull(((EditText) login.findViewById(R.id.account_password)).getError());

		login.findViewById(R.id.resetPassword).performClick();
		waitForToast(login.getString(R.string.code_send));
		String right = server.verificationCode("139040400002");
		// Shifts the right code by one, wrapping within four digits: "0420" becomes "0421" and
		// "9999" becomes "0000".
		type(login, R.id.account_password, String.format("%04d", (Integer.parseInt(right) + 1) % 10000));
		login.findViewById(R.id.btn_account_login).performClick();
		waitForToast("短信验证码错误");
		assertFalse(login.isFinishing());
		// In these tests CheckLogin is true while no user is saved, so this shows the wrong code
		// stored nothing.
		assertTrue(ShareTools.CheckLogin(app));
	}

	@Test
	public void registerFromLoginLogsInAndClosesBoth() throws Exception {
		StubServer server = Hosts.server();
		AppMain main = start();
		ShadowActivity.IntentForResult forLogin = pickForResult(main, R.string.main_menu_login);
		Login login = Robolectric.buildActivity(Login.class, forLogin.intent).setup().get();
		// The header's right button opens Register for a result.
		assertTrue(login.findViewById(R.id.header_right1).isShown());
		login.findViewById(R.id.header_right1).performClick();
		ShadowActivity.IntentForResult forRegister = shadowOf(login).getNextStartedActivityForResult();
		Register register = Robolectric.buildActivity(Register.class, forRegister.intent).setup().get();

		type(register, R.id.editText_phoneNumber, "139040400003");
		register.findViewById(R.id.sendVeryCode).performClick();
		waitForToast("验证码已发送到你手机，请查收");
		type(register, R.id.editText_code, server.verificationCode("139040400003"));
		type(register, R.id.editText_nickName, "小明");
		type(register, R.id.editText_password, "secret");
		type(register, R.id.editText_rePassword, "secret");
		register.findViewById(R.id.btn_register).performClick();
		waitForFinish(register);

		// Registering logged the new user in: CheckLogin is now false.
		assertFalse(ShareTools.CheckLogin(app));
		assertEquals("139040400003", ShareTools.getPhone(app));
		returnTo(login, forRegister, register);
		// Receiving Register's result makes Login finish too.
		assertTrue(login.isFinishing());
		returnTo(main, forLogin, login);
		assertEquals(-1, position(main, R.string.main_menu_login));
		// The password chosen during registration works for an API login.
		assertNotNull(new Account(app).loginPhone("139040400003", "secret").data);
	}

	@Test
	public void verifyPhoneBindsItToTheUser() throws Exception {
		StubServer server = Hosts.server();
		// Saves a third-party user, so a logged-in user exists with no phone yet.
		ShareTools.saveUser(app, new Account(app).loginThrid(AccountType.TYPE_QQ, "qq-menu4-verify", "小红").data);
		VeryPhone very = Robolectric.buildActivity(VeryPhone.class, new Intent(app, VeryPhone.class)).setup().get();

		type(very, R.id.editText_phoneNumber, "139040400004");
		very.findViewById(R.id.btn_get_code).performClick();
		waitForToast("验证码已发送到你手机，请查收");
		type(very, R.id.editText_code, server.verificationCode("139040400004"));
		very.findViewById(R.id.btn_commit_code).performClick();
		waitForFinish(very);

		assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("139040400004", ShareTools.getPhone(app));
	}

	@Test
	public void resetPasswordSetsANewOne() throws Exception {
		StubServer server = Hosts.server();
		register(server, "139040400005");
		ResetPassword reset = Robolectric.buildActivity(ResetPassword.class).setup().get();

		type(reset, R.id.editText_phoneNumber, "139040400005");
		reset.findViewById(R.id.sendVeryCode).performClick();
		waitForToast("验证码已发送到你手机，请查收");
		type(reset, R.id.editText_code, server.verificationCode("139040400005"));
		type(reset, R.id.editText_password, "newsecret");
		type(reset, R.id.editText_rePassword, "newsecret");
		reset.findViewById(R.id.btn_register).performClick();
		waitForFinish(reset);

		assertEquals("密码设置成功，请登录 :)", ShadowToast.getTextOfLatestToast());
		assertNotNull(new Account(app).loginPhone("139040400005", "newsecret").data);
	}

	@Test
	public void logoutFromSettingsBringsBackTheLoginEntry() throws Exception {
		Hosts.server();
		// Starts the test logged in, so the menu opens without a login entry.
		ShareTools.saveUser(app, new Account(app).loginThrid(AccountType.TYPE_QQ, "qq-menu4-logout", "小刚").data);
		AppMain main = start();
		assertEquals(-1, position(main, R.string.main_menu_login));
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Opens settings through its menu position and idles so the fragment is shown.
		menu.performItemClick(null, position(main, R.string.main_menu_settings), 0);
		ShadowLooper.idleMainLooper();

		main.findViewById(R.id.account_logout).performClick();
		ShadowLooper.idleMainLooper();

		// The saved user is gone, and the content returns to HomeFragment.
		assertTrue(ShareTools.CheckLogin(app));
		assertEquals(main.getString(R.string.logout), ShadowToast.getTextOfLatestToast());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		// The login entry is back, at the position this menu puts it when logged out.
		assertEquals(9, position(main, R.string.main_menu_login));
	}

	/** 经服务器注册一个手机用户（测试的准备），返回其 userid */
	private String register(StubServer server, String phone) {
		Account account = new Account(app);
		// Requests a code first, so the stub has one to return for this phone.
		account.getMobileVerificationNumber(phone);
		return account.registerPhone(phone, server.verificationCode(phone), "secret", "nick").data.userid;
	}

	private static AppMain start() {
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static ShadowActivity.IntentForResult pickForResult(AppMain main, int title) {
		ListView menu = (ListView) main.findViewById(R.id.listView);
		menu.performItemClick(null, position(main, title), 0);
		// Returns the intent and request code the menu click started, or null if nothing started.
		return shadowOf(main).getNextStartedActivityForResult();
	}

	/**
	 * Returns -1 when no entry has that title.
	 */
	private static int position(AppMain main, int title) {
		ListView menu = (ListView) main.findViewById(R.id.listView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((NXMenu) menu.getAdapter().getItem(i)).nameRes == title) {
				return i;
			}
		}
		return -1;
	}

	/** 把被打开界面的结果交回打开它的界面 */
	private static void returnTo(Activity caller, ShadowActivity.IntentForResult started, Activity done) {
		// Hands the finished activity's result code and data to the caller, then idles so its
		// handler runs.
		shadowOf(caller).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Setting the text directly skips keyboard events. Only the field's content matters here.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void waitForToast(final String text) throws Exception {
		// Compares only the latest toast, so an earlier toast with the same text would match at
		// once.
		Hosts.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void waitForFinish(final Activity activity) throws Exception {
		Hosts.waitFor(() -> activity.isFinishing());
	}
}
