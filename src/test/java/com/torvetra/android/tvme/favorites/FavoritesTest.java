/*
 * Robolectric tests of the favourites screen. login registers a fresh phone user through the stub
 * server and saves that user. save finds a programme by search and stores it as a favourite
 * through TVME. AppMain's side menu then opens the favourites list, which is checked for its rows
 * and for opening MovieDetailActivity. The static phone counter is shared by every login call in
 * the class.
 */
package com.torvetra.android.tvme.favorites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.TVME;
import com.torvetra.android.tvme.api.bean.Collect;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.SearchResult;
import com.torvetra.android.tvme.api.bean.User;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.utils.ShareTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** 收藏：登录用户在服务器上的收藏，点开进节目详情；新收藏的当天就能看到 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * Seeded from the clock modulo 10^8, so numbers differ between runs. For example, a clock
	 * ending in 23456789 gives 13823456789, and each login then takes the next number.
	 */
	private static long phone = 13800000000L + System.currentTimeMillis() % 100000000L;

	@Test
	public void favouritesListTheServersCollectsAndOpenTheDetail() throws Exception {
		Hosts.server();
		Context app = RuntimeEnvironment.getApplication();
		login(app);
		EventItem saved = save(app, "天下足球");
		// AppMain is built after login and save so its first load already includes the favourite.
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ListView list = pickFavourites(main);
		Collect row = (Collect) list.getAdapter().getItem(0);
		assertEquals(saved.eventname, row.eventname);
		// Clicking row 0 should open the detail page with the saved event number as an int extra.
		list.performItemClick(null, 0, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(saved.eventnumber, opened.getIntExtra("eventnumber", 0));
	}

	/** 先看过一次收藏，再收藏一个节目，再看时它在列表里 */
	@Test
	public void aFavouriteSavedAfterALookShowsOnTheNextLook() throws Exception {
		Hosts.server();
		Context app = RuntimeEnvironment.getApplication();
		login(app);
		save(app, "天下足球");
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		assertEquals(1, pickFavourites(main).getAdapter().getCount());
		save(app, "足球之夜");
		// Switching to menu item 0 and back makes the favourites list load again. The list fills
		// in the background, so the test polls until both favourites are there.
		pick(main, 0);
		final ListView list = pickFavourites(main);
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
	}

	/** 应用自己的登录路径：Account 向 stubs/server 取验证码并注册，再像 Login 一样用 ShareTools 存下用户 */
	public static void login(Context context) throws Exception {
		// Post-increment gives each call its own unused number.
		String number = String.valueOf(phone++);
		Account account = new Account(context);
		account.getMobileVerificationNumber(number);
		// Read the code the stub server issued for this number, in place of the SMS a real phone
		// would get.
		String code = Hosts.server().verificationCode(number);
		User user = account.registerPhone(number, code, "secret", "看客").data;
		ShareTools.saveUser(context, user);
	}

	/** 像节目详情的收藏按钮一样把找到的第一个节目存为收藏 */
	private static EventItem save(Context context, String name) {
		TVME tvme = new TVME(context);
		SearchResult found = tvme.searchNew("event", name, 0, 30).data;
		EventItem item = found.events.get(0);
		// The event number is passed to the API as a string.
		tvme.saveCollectEvent(ShareTools.getUserId(context), item.eventnumber + "");
		return item;
	}

	private static void pick(AppMain main, int position) {
		// Idling before and after the click runs pending menu setup and the fragment transaction
		// the click posts.
		ShadowLooper.idleMainLooper();
		((ListView) main.findViewById(R.id.listView)).performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	private static ListView pickFavourites(AppMain main) throws Exception {
		// Position 6 of the side menu opens the favourites page.
		pick(main, 6);
		final ListView list = (ListView) main.findViewById(R.id.favorite_listview);
		// The adapter is attached and filled asynchronously, so this waits for a non-empty list.
		// An empty favourites list never meets this condition.
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}
}
