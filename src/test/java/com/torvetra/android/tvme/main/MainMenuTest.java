/*
 * Robolectric tests that start AppMain, click rows of its side-menu ListView and check what
 * content_frame holds, the header title, the dialogs shown and the activities started. Whether a
 * userid is in shared preferences before start decides the menu. With one it has 10 rows. Without
 * one it has 11, the extra row being the login entry. pick idles the main looper after each click,
 * so the work a menu choice posts finishes before anything is asserted.
 */
package com.torvetra.android.tvme.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.android.common.utils.SharedPrefsUtil;
import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.home.fragments.HomeFragment;
import com.torvetra.android.tvme.module.main.bean.NXMenu;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.user.activitys.Login;
import com.torvetra.android.tvme.shared.dialog.LoginDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;

import stubs.server.StubServer;

/** 主菜单：每项显示其栏目与标题；需登录的栏目未登录时弹登录框；登录项随登录状态出现与消失 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void eachEntryShowsItsSectionUnderItsTitle() throws Exception {
		Hosts.server();
		// A stored userid counts as logged in, so the menu has no login row and every section
		// opens without a login dialog.
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "userid", "10001");
		AppMain main = start();
		ListView menu = (ListView) main.findViewById(R.id.listView);
		assertEquals(10, menu.getAdapter().getCount());
		for (int i = menu.getAdapter().getCount() - 1; i >= 0; i--) {
			NXMenu entry = (NXMenu) menu.getAdapter().getItem(i);
			pick(menu, i);
			// assertSame rather than a type check: the screen must show the very fragment instance
			// held by the entry.
			assertSame(entry.fragment, main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
			assertEquals(main.getString(entry.nameRes), ((TextView) main.findViewById(R.id.header_title)).getText());
		}
	}

	@Test
	public void loginStateDecidesTheLoginEntryAndTheSectionsThatNeedIt() throws Exception {
		Hosts.server();
		AppMain main = start();
		ShadowActivity shadowMain = shadowOf(main);
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// With no userid there is one row more than in the logged-in test: the login row.
		assertEquals(11, menu.getAdapter().getCount());
		Dialog dialog = null;
		for (int title : new int[] {R.string.main_menu_friends, R.string.main_menu_favorites, R.string.main_menu_reserva}) {
			// Each of these three sections asks for a login: a LoginDialog shows and content_frame
			// still holds a HomeFragment.
			pick(menu, position(menu, title));
			// After the loop this holds the dialog from the main_menu_reserva pick, whose button
			// is clicked below.
			dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof LoginDialog && dialog.isShowing());
			assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		}
		// 登录框的“登录”与菜单的登录项一样打开 Login
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertLoginStarted(shadowMain.getNextStartedActivityForResult());
		pick(menu, position(menu, R.string.main_menu_login));
		// Kept so the result below is delivered for this same request.
		ShadowActivity.IntentForResult login = shadowMain.getNextStartedActivityForResult();
		assertLoginStarted(login);

		// Login 成功后以结果码 2 返回，菜单去掉登录项
		SharedPrefsUtil.putValue(main, "userid", "10001");
		// Result code 2 answers the request started with code 2. Afterwards position() finds no
		// login row and gives -1.
		shadowMain.receiveResult(login.intent, 2, null);
		assertEquals(-1, position(menu, R.string.main_menu_login));
		pick(menu, position(menu, R.string.main_menu_favorites));
		assertEquals(main.getString(R.string.main_menu_favorites), ((TextView) main.findViewById(R.id.header_title)).getText());
	}

	@Test
	public void pickingTheShownSectionKeepsItShownAndClosesTheMenu() throws Exception {
		Hosts.server();
		AppMain main = start();
		ListView menu = (ListView) main.findViewById(R.id.listView);
		int tv = position(menu, R.string.main_menu_tv);
		pick(menu, tv);
		// The first pick closed the sliding menu. toggle opens it again, so the second pick of the
		// same row is made from an open menu.
		main.toggle();
		pick(menu, tv);
		ViewGroup frame = (ViewGroup) main.findViewById(R.id.content_frame);
		// There is still only one child, so picking the shown section again adds no second view.
		assertEquals(1, frame.getChildCount());
		assertSame(((NXMenu) menu.getAdapter().getItem(tv)).fragment.getView(), frame.getChildAt(0));
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void leavingASectionWhileItLoadsClosesItsProgressDialog() throws Exception {
		Hosts.server();
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "userid", "10001");
		AppMain main = start();
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// While the silent socket is open, the favorites load stays unfinished, so its loading
		// dialog is still up when another section is picked.
		try (ServerSocket silent = Hosts.silentProxy()) {
			pick(menu, position(menu, R.string.main_menu_favorites));
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			pick(menu, position(menu, R.string.main_menu_settings));
			assertFalse(loading.isShowing());
		} finally {
			// Points StubServer back at the Hosts server even when an assertion fails, so later
			// tests can reach it.
			StubServer.useAsProxy(Hosts.server().port());
		}
	}

	private static AppMain start() {
		// setup() takes the activity through create, start and resume. Idling then runs whatever
		// those steps posted.
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static void pick(ListView menu, int position) {
		menu.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	private static int position(ListView menu, int title) {
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((NXMenu) menu.getAdapter().getItem(i)).nameRes == title) {
				return i;
			}
		}
		// Returns -1 when no row has that title, which the login test uses to show the login row
		// is gone.
		return -1;
	}

	private static void assertLoginStarted(ShadowActivity.IntentForResult started) {
		assertEquals(Login.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(2, started.requestCode);
	}
}
