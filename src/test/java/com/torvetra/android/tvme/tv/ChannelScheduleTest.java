/*
 * Tests the channel schedule screen. open() builds ChannelActivity with the extras a channel tap
 * sends, page() waits for the pager page whose list starts on a given date, and programmes()
 * unwraps the list's adapter from its footer wrapper. Expected event numbers are rebuilt from the
 * stub server's numbering with day(). The paging test puts a Relay between the app and the stub
 * server: the relay pads the event lists and records which page starts were requested.
 */
package com.torvetra.android.tvme.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.db.DbManager;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.tv.activitys.ChannelActivity;
import com.torvetra.android.tvme.module.tv.activitys.ChannelListAdp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.TreeSet;

/** 频道节目单（ChannelActivity）：本周每天一页，打开在今天，列出该频道当天的节目，点一条开详情 */
@RunWith(RobolectricTestRunner.class)
public class ChannelScheduleTest {

	/** 应用的库（含请求缓存、预约）由静态单例持有，跨测试留存：每个测试从空库开始 */
	@Before
	public void emptyTheAppDatabases() {
		DbManager.truncate();
	}

	@Test
	public void channelIntentShowsTodaysProgrammesAndOpensTheDetail() throws Exception {
		Hosts.server();
		ChannelActivity activity = open(1, "CCTV-1 综合");
		ViewPager pager = (ViewPager) activity.findViewById(R.id.act_subscribe_vp);
		// DayOfWeek values run from 1 to 7 starting on Monday, so today is 0 on Monday and 6 on
		// Sunday.
		int today = LocalDate.now().getDayOfWeek().getValue() - 1;
		// On Sunday the pager has an eighth page; on other days it has seven.
		assertEquals(today == 6 ? 8 : 7, pager.getAdapter().getCount());
		assertEquals(today, pager.getCurrentItem());
		// The indicator's first child holds one tab per page.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(pager.getAdapter().getCount(), tabs.getChildCount());
		assertTrue(tabs.getChildAt(today).isSelected());

		ListView list = page(pager, LocalDate.now());
		ChannelListAdp programmes = programmes(list);
		// stubs/server 的节目编号：距 2020-01-01 的天数 * 10000 + 频道序号 * 100 + 当天第几条，按播出先后
		int first = day(0) * 10000;
		for (int i = 0; i < programmes.getCount(); i++) {
			assertEquals(first + i, programmes.getItem(i).eventnumber);
		}
		// The detail intent must carry first + 2, the number of the third programme.
		list.performItemClick(null, 2, 0);
		// The started intent is read from the application's shadow.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first + 2, detail.getIntExtra("eventnumber", -1));
	}

	/** 中午的时间按 24 小时制显示，不成 00:xx */
	@Test
	public void noonProgrammesShowTheirTwentyFourHourTimes() throws Exception {
		Hosts.server();
		ChannelActivity activity = open(1, "CCTV-1 综合");
		ListView list = page((ViewPager) activity.findViewById(R.id.act_subscribe_vp), LocalDate.now());
		assertEquals("12:00-12:30", time(list, 4));
		assertEquals("12:30-13:30", time(list, 5));
	}

	@Test
	public void aFullPageAsksForTheNextAndAShortPageIsTheLast() throws Exception {
		// Port of the main stub server; the relay forwards requests to it and must be closed
		// against it.
		final int stub = Hosts.server().port();
		// 第一页 60 条（整页），第二页 45 条（不足一页，是末页）
		final JsonArray[] saved = new JsonArray[1];
		// Relay passes each findEventsByChannel answer through this callback, which pads the
		// events to 60 for the page starting at 1 and to 45 for any other page.
		Relay relay = new Relay(stub, "findEventsByChannel", (answer, pageStart) -> {
			JsonArray events = answer.getAsJsonArray("events");
			// The first answer's events are copied once and used as the padding pool, so later
			// pages never copy from an array that was already padded.
			if (saved[0] == null) {
				saved[0] = events.deepCopy();
			}
			for (int i = events.size(); i < (pageStart == 1 ? 60 : 45); i++) {
				// i % size cycles through the pool; with a pool of 20, entry 20 repeats entry 0.
				events.add(saved[0].get(i % saved[0].size()).deepCopy());
			}
		});
		try {
			ChannelActivity activity = open(1, "CCTV-1 综合");
			final ListView list = page((ViewPager) activity.findViewById(R.id.act_subscribe_vp), LocalDate.now());
			Hosts.waitFor(() -> programmes(list).getCount() == 60);
			// A full page leaves one footer on the list.
			assertEquals(1, list.getFooterViewsCount());

			TVGuideTest.scrollToEnd(list);
			// 60 + 45 = 105 programmes once the second page has arrived.
			Hosts.waitFor(() -> programmes(list).getCount() == 105);
			// A short page removes the footer, marking the end of the list.
			assertEquals(0, list.getFooterViewsCount());
			TVGuideTest.scrollToEnd(list);
			// Scrolling after the last page must not request again; the sleep and the idle give
			// any such request time to reach the relay.
			Thread.sleep(300);
			ShadowLooper.idleMainLooper();
			// Requested page starts are deduplicated and sorted: only 1 and 61 were asked for, and
			// 61 is 60 + 1.
			assertEquals(Arrays.asList(1, 61), new java.util.ArrayList<Integer>(new TreeSet<Integer>(relay.pageStarts())));
		} finally {
			// Removes the relay whether or not the assertions passed.
			relay.close(stub);
		}
	}

	/** 以 TVAdapter 点频道时的 intent 打开节目单 */
	public static ChannelActivity open(int number, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class);
		intent.putExtra("title", name);
		intent.putExtra("channel_number", number);
		intent.putExtra("channelUrl", "http://img.tvservice.example/p/cctv1.png");
		intent.putExtra("channelName", name);
		intent.putExtra("liveurl", "http://live.tvservice.example/live/cctv1.m3u8");
		ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
		// Runs what setup posted, so the pager pages exist before callers search them.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** 某天那一页的节目列表，等它的节目到了再返回 */
	public static ListView page(final ViewPager pager, final LocalDate day) throws Exception {
		final ListView[] found = new ListView[1];
		Hosts.waitFor(() -> {
			// Pager children can include neighbouring days; the wanted list has a first programme
			// whose start time begins with the ISO date, such as 2020-01-11, and the list is
			// visible.
			for (int i = 0; i < pager.getChildCount(); i++) {
				ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.subscribe_list);
				ChannelListAdp adp = programmes(list);
				if (adp.getCount() > 0 && adp.getItem(0).starttime.startsWith(day.toString())
						&& list.getVisibility() == View.VISIBLE) {
					found[0] = list;
					return true;
				}
			}
			return false;
		});
		// Set by the callback before it returns true, so this value is non-null whenever waitFor
		// returns.
		return found[0];
	}

	public static ChannelListAdp programmes(ListView list) {
		// The list adapter is wrapped because of the footer; the programmes are in the wrapped
		// ChannelListAdp.
		return (ChannelListAdp) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** 节目单第 position 条显示的起止时间 */
	private static String time(ListView list, int position) {
		// Builds the row view afresh for the position rather than reading a child on screen.
		return ((TextView) programmes(list).getView(position, null, list).findViewById(R.id.channel_time)).getText().toString();
	}

	/** 从 stubs/server 的起始日 2020-01-01 到今天加 plus 天的天数 */
	static int day(int plus) {
		// For example, with today 2020-01-11 and plus 0, the result is 18272 - 18262 = 10.
		return (int) (LocalDate.now().plusDays(plus).toEpochDay() - LocalDate.of(2020, 1, 1).toEpochDay());
	}
}
