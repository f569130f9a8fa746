/*
 * Robolectric test that opening a star page and a programme detail page writes history entries.
 * AppMain's history list (menu item 7) then shows them newest first and reopens each with its own
 * extras. view launches a page and polls HistoryDao until the entry appears, so the entries are
 * written in a known order.
 */
package com.torvetra.android.tvme.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.History;
import com.torvetra.android.tvme.module.history.dao.HistoryDao;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.star.activitys.StarDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** 观看历史：看过的明星和节目，最近看的在前，点开回到各自的页面 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Test
	public void historyListsWhatWasViewedNewestFirstAndOpensItAgain() throws Exception {
		Hosts.server();
		Context app = RuntimeEnvironment.getApplication();
		// The star is viewed before the programme, so m101 is the newer entry and must be first in
		// the list.
		view(new Intent(app, StarDetailActivity.class).putExtra("starid", "s01"), StarDetailActivity.class, "s01");
		view(new Intent(app, MovieDetailActivity.class).putExtra("cntid", "m101"), MovieDetailActivity.class, "m101");

		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		((ListView) main.findViewById(R.id.listView)).performItemClick(null, 7, 7);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) main.findViewById(R.id.history_listview);
		assertEquals("m101", ((History) list.getAdapter().getItem(0)).getType_id());
		assertEquals("s01", ((History) list.getAdapter().getItem(1)).getType_id());

		// Row 1 is the star and must reopen StarDetailActivity with its starid. Row 0 reopens the
		// programme by cntid.
		list.performItemClick(null, 1, 1);
		Intent opened = shadowOf(main).getNextStartedActivity();
		assertEquals(StarDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("s01", opened.getStringExtra("starid"));
		list.performItemClick(null, 0, 0);
		opened = shadowOf(main).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("m101", opened.getStringExtra("cntid"));
	}

	/** 打开页面，等它把这一条记进 HistoryDao */
	private static void view(Intent intent, Class<? extends Activity> screen, final String id) throws Exception {
		// Taken before the launch, so entries with an older create_date, such as ones left by an
		// earlier test, are not counted.
		final long since = System.currentTimeMillis();
		Robolectric.buildActivity(screen, intent).setup();
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ArrayList<History> all = HistoryDao.getInstance(RuntimeEnvironment.getApplication()).getHistoryCollects();
				// The all != null check keeps the loop from failing if the DAO returns no list.
				for (int i = 0; all != null && i < all.size(); i++) {
					if (id.equals(all.get(i).getType_id()) && all.get(i).getCreate_date() >= since) {
						return true;
					}
				}
				return false;
			}
		});
	}
}
