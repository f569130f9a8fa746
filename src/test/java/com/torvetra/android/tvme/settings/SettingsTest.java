/*
 * Drives the settings screens under Robolectric against the stub server started by Hosts.server().
 * Each test builds the home activity, picks the settings menu entry with settings(), clicks one
 * settings entry, and builds the activity that click started with open(). The user counts as
 * logged in only when settings(true) writes the userid preference before the home screen is built.
 * Results are read from the views, from the server's recorded feedbacks, from the latest toast or
 * dialog, and from what Account.loginThrid returns. Loads that finish later are awaited with
 * Hosts.waitFor.
 */
package com.torvetra.android.tvme.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.android.common.utils.SharedPrefsUtil;
import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.AccountType;
import com.torvetra.android.tvme.api.bean.User;
import com.torvetra.android.tvme.module.main.bean.NXMenu;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.settings.activitys.AboutActivity;
import com.torvetra.android.tvme.module.settings.activitys.CityChangesActivity;
import com.torvetra.android.tvme.module.settings.activitys.FeedBackActivity;
import com.torvetra.android.tvme.shared.dialog.LoginDialog;
import com.torvetra.android.tvme.utils.ShareTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/** 设置：城市、意见反馈、关于（版本）、首页启动时的更新检查 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void cityListsTheServerAreasAndSavesThePickAsTheUsersLocation() throws Exception {
		Hosts.server();
		// Opened logged in: with no userid, the city entry shows LoginDialog and starts nothing,
		// as the logged-out test below checks.
		final CityChangesActivity city = open(settings(true), R.id.settings_city, CityChangesActivity.class);
		final ExpandableListView list = (ExpandableListView) city.findViewById(R.id.city_listview);
		// The adapter appears only after the area list has loaded, so the assertions wait for it.
		Hosts.waitFor(() -> list.getExpandableListAdapter() != null);

		ExpandableListAdapter areas = list.getExpandableListAdapter();
		assertEquals(7, areas.getGroupCount());
		assertEquals("北京", ((TextView) areas.getGroupView(0, false, null, list)).getText());
		// Reading child 3 of group 0 requires the first group to hold at least four districts.
		assertEquals("海淀区", ((TextView) areas.getChildView(0, 3, true, null, list)).getText());
		// Logs in through the QQ path and saves the user, so the city screen has an account to
		// update; the same loginThrid call is made again at the end to read the stored location
		// back.
		ShareTools.saveUser(city, (User) new Account(city).loginThrid(AccountType.TYPE_QQ, "qq-city", "看客").data);
		list.expandGroup(0);
		// With group 0 expanded, flat position 0 is the group row and position 1 is its first
		// child, which the final assertion expects to be 东城区.
		list.performItemClick(null, 1, 0);
		// The stored location is read only after the screen has finished, once the pick has been
		// handled.
		Hosts.waitFor(() -> city.isFinishing());
		assertEquals("东城区", ((User) new Account(city).loginThrid(AccountType.TYPE_QQ, "qq-city", "看客").data).location);
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		StubServer server = Hosts.server();
		final FeedBackActivity feedback = open(settings(true), R.id.settings_feedback, FeedBackActivity.class);
		((EditText) feedback.findViewById(R.id.etEdit)).setText("节目单很好用");
		// header_right1 is the header button that sends the text.
		feedback.findViewById(R.id.header_right1).performClick();
		Hosts.waitFor(() -> feedback.isFinishing());

		assertTrue(server.feedbacks().contains("节目单很好用"));
		// A successful send ends with the feed_tips toast.
		assertEquals(feedback.getString(R.string.feed_tips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		StubServer server = Hosts.server();
		// The count is taken before the click, so the test can show that a refused send adds
		// nothing.
		int before = server.feedbacks().size();
		// Built directly, without opening settings and without a login.
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.header_right1).performClick();
		Hosts.waitFor(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));

		// A refused send keeps the screen open so the user can type.
		assertFalse(feedback.isFinishing());
		assertEquals(before, server.feedbacks().size());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Hosts.server();
		// Opened with settings(false): the about entry needs no login.
		AboutActivity about = open(settings(false), R.id.settings_about, AboutActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.set_version_name)).getText());
	}

	@Test
	public void cityAndFeedbackAskForLoginWhenNobodyIsLoggedIn() throws Exception {
		Hosts.server();
		AppMain main = settings(false);
		// With no userid saved, the logout entry stays hidden.
		assertEquals(View.GONE, main.findViewById(R.id.account_logout).getVisibility());
		// Each login-gated entry must show LoginDialog and start no activity; the dialog is
		// dismissed before the next entry is tried.
		for (int entry : new int[] {R.id.settings_city, R.id.settings_feedback}) {
			main.findViewById(entry).performClick();
			assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
			ShadowDialog.getLatestDialog().dismiss();
			// getNextStartedActivity removes the intent it returns, so null means this click
			// started nothing.
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	@Test
	public void updateCheckAtStartFindsNoUpdate() throws Exception {
		Hosts.server();
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		// Runs whatever the home screen posted during setup, including the start-up update check.
		ShadowLooper.idleMainLooper();
		// No dialog at all means the check offered nothing.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(main.isFinishing());
	}

	/** 首页菜单选“设置” */
	private static AppMain settings(boolean loggedIn) {
		// A false argument writes nothing and leaves the preference unchanged.
		if (loggedIn) {
			SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "userid", "10001");
		}
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		// Runs the work setup posted, so the menu adapter is filled before it is searched.
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Every entry whose name resource is the settings string gets clicked; the loop does not
		// stop at the first match.
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (((NXMenu) menu.getAdapter().getItem(i)).nameRes == R.string.main_menu_settings) {
				menu.performItemClick(null, i, i);
			}
		}
		// Lets the switch to settings finish before callers look up its views.
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** 点设置里的一项，打开它启动的界面 */
	private static <T extends android.app.Activity> T open(AppMain main, int entry, Class<T> screen) {
		main.findViewById(entry).performClick();
		// The click must start exactly the given screen; that intent is reused so the new activity
		// receives the same extras.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}
}
