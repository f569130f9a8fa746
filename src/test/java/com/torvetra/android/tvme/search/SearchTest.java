/*
 * Exercises the Search screen on data from the stub server. A search runs either by typing into
 * the field and pressing the search button, or from searchType and searchValue passed in the
 * intent; waitForHits then polls until the result adapter has rows. A click on a result is checked
 * through the next started activity and its extras. Separate tests cover the history drop-down,
 * the empty-search error, reserving a programme hit with an alarm, and a recycled result row.
 */
package com.torvetra.android.tvme.search;

import static com.torvetra.android.tvme.star.StarTest.assertNameShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.andreabaccega.widget.FormAutoCompleteTextView;
import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.favorites.FavoritesTest;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.search.activitys.Search;
import com.torvetra.android.tvme.module.search.adapter.SearchResultEvent;
import com.torvetra.android.tvme.module.star.activitys.StarDetailActivity;
import com.torvetra.android.tvme.module.tv.activitys.ChannelActivity;
import com.torvetra.android.tvme.utils.DateTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** 搜索：频道、节目、明星、影视四类；搜索历史下拉；空搜索被拒；节目结果可预约 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * Same pattern as the programmes' start and end time strings, so times made here line up with
	 * the app's.
	 */
	private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	@Test
	public void searchButtonSearchesTheSectionAndAHitOpensItsScreen() throws Exception {
		Hosts.server();
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Position 4 is the star section; its header search button opens Search for that section.
		menu.performItemClick(null, 4, 4); // 明星
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.header_right1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Search.class.getName(), intent.getComponent().getClassName());

		Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
		ListView hits = searchFor(search, "林");
		assertEquals(1, hits.getAdapter().getCount());
		// Runs main-looper work due within 100 ms so posted row updates finish before the name is
		// checked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertNameShown(hits.getChildAt(0), name(hits));
		Intent opened = click(search, hits, 0);
		assertEquals(StarDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("s01", opened.getStringExtra("starid"));
	}

	/** 节目详情带着搜索词打开时立刻搜索；每类的结果打开各自的页面 */
	@Test
	public void eachTypeSearchesItsListAndOpensItsScreen() throws Exception {
		Hosts.server();
		// Each row holds searchType, searchValue, expected screen, extra key and expected extra
		// value; channel_number is an Integer and the others are Strings, compared with equals
		// against the bundle value.
		Object[][] cases = {
				{"channel", "湖南", ChannelActivity.class, "channel_number", 21},
				{"movie", "长河", MovieDetailActivity.class, "cntid", "m101"},
				{"event", "足球之夜", MovieDetailActivity.class, "liveurl", "http://live.tvservice.example/live/cctv5.m3u8"},
		};
		for (Object[] c : cases) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Search.class);
			intent.putExtra("searchType", (String) c[0]);
			intent.putExtra("searchValue", (String) c[1]);
			Search search = Robolectric.buildActivity(Search.class, intent).setup().get();
			// With searchValue in the intent the search box stays hidden and the search starts by
			// itself.
			assertEquals(View.GONE, search.findViewById(R.id.view_search).getVisibility());
			Intent opened = click(search, waitForHits(search), 0);
			// The type string is the assertion message, so a failure names its case.
			assertEquals(c[0].toString(), ((Class<?>) c[2]).getName(), opened.getComponent().getClassName());
			assertEquals(c[0].toString(), c[4], opened.getExtras().get((String) c[3]));
		}
	}

	/** 搜过的词出现在下次打开的下拉里，选中即再搜那个词 */
	@Test
	public void aHistoryPickSearchesThePickedWordAgain() throws Exception {
		Hosts.server();
		// The first Search stores "林" in the history, which the second opening must offer.
		searchFor(open("star"), "林");
		Search search = open("star");
		ListView hits = searchFor(search, "陈");
		assertEquals("陈默", name(hits));
		FormAutoCompleteTextView field = (FormAutoCompleteTextView) search.findViewById(R.id.searchEditText);
		// Scans every drop-down row; the last match wins, and -1 stays if the word is absent.
		int row = -1;
		for (int i = 0; i < field.getAdapter().getCount(); i++) {
			if ("林".equals(field.getAdapter().getItem(i).toString())) {
				row = i;
			}
		}
		assertTrue(row >= 0);
		// 后台任务一开始就读搜索词（真机上工作线程抢在前面时也是这样）
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				task.run();
			}
		});
		// The listener is called directly with null views; only the row index matters, and it
		// selects the history word.
		field.getOnItemClickListener().onItemClick(null, null, row, row);
		ShadowLooper.idleMainLooper();
		// hits is the same list view, whose adapter now holds the picked word's results.
		assertEquals("林晓雨", name(hits));
	}

	@Test
	public void anEmptySearchIsRefusedByTheField() throws Exception {
		Hosts.server();
		Search search = open("movie");
		search.findViewById(R.id.search_btn).performClick();
		ShadowLooper.idleMainLooper();
		FormAutoCompleteTextView field = (FormAutoCompleteTextView) search.findViewById(R.id.searchEditText);
		// String.valueOf turns a null error into "null", so a missing error fails the comparison
		// instead of throwing.
		assertEquals(search.getString(R.string.lb_error_search_empty), String.valueOf(field.getError()));
		// 没有发起搜索：“正在搜索”的进度框没出现
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** 预约一个未开播的节目：闹钟的 intent 带着该节目，到时好显示它 */
	@Test
	public void aProgrammeHitIsReservedWithAnAlarmThatCarriesIt() throws Exception {
		Hosts.server();
		Context app = RuntimeEnvironment.getApplication();
		FavoritesTest.login(app);
		Search search = open("event");
		ListView hits = searchFor(search, "新闻");
		int row = 0;
		// Advances to the first hit for which DateTimeUtil.isOverTime(starttime) holds, the row
		// whose reserve button is then tapped.
		while (!DateTimeUtil.isOverTime(((EventItem) hits.getAdapter().getItem(row)).starttime)) {
			row++;
		}
		EventItem item = (EventItem) hits.getAdapter().getItem(row);
		// Builds a fresh row from the adapter instead of a laid-out child, so the row need not be
		// on screen.
		hits.getAdapter().getView(row, null, hits).findViewById(R.id.search_item_reserve).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// getNextScheduledAlarm also takes the alarm off the shadow's queue; its PendingIntent's
		// saved intent carries the EventItem as a Serializable extra.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		EventItem carried = (EventItem) shadowOf(alarm.operation).getSavedIntent().getSerializableExtra("eventitem");
		assertEquals(item.eventnumber, carried.eventnumber);
	}

	/** 复用的一行换成未开播的节目：按钮是预约，不留前一条（已开播）的“详情”图 */
	@Test
	public void aRecycledRowOfAnUpcomingProgrammeShowsTheReserveButton() {
		EventItem onAir = new EventItem();
		EventItem upcoming = new EventItem();
		// Row 0 spans now, having started an hour ago and ending in an hour, while row 1 starts
		// tomorrow.
		onAir.starttime = LocalDateTime.now().minusHours(1).format(CLOCK);
		onAir.endtime = LocalDateTime.now().plusHours(1).format(CLOCK);
		upcoming.starttime = LocalDateTime.now().plusDays(1).format(CLOCK);
		upcoming.endtime = LocalDateTime.now().plusDays(1).plusHours(1).format(CLOCK);
		SearchResultEvent adapter = new SearchResultEvent(RuntimeEnvironment.getApplication(), new ArrayList<EventItem>(Arrays.asList(onAir, upcoming)));
		// Row 0's view is passed as convertView for row 1, as ListView recycles rows; the adapter
		// must reset the button background rather than keep row 0's.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(R.drawable.channel_item_detail_appointment_normal,
				shadowOf(row.findViewById(R.id.search_item_reserve).getBackground()).getCreatedFromResId());
	}

	private static Search open(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Search.class);
		intent.putExtra("searchType", type);
		return Robolectric.buildActivity(Search.class, intent).setup().get();
	}

	private static ListView searchFor(Search search, String word) throws Exception {
		((FormAutoCompleteTextView) search.findViewById(R.id.searchEditText)).setText(word);
		search.findViewById(R.id.search_btn).performClick();
		return waitForHits(search);
	}

	private static ListView waitForHits(Search search) throws Exception {
		final ListView list = (ListView) search.findViewById(R.id.listView);
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return list;
	}

	private static Intent click(Search search, ListView list, int position) {
		list.performItemClick(null, position, position);
		return shadowOf(search).getNextStartedActivity();
	}

	private static String name(ListView list) {
		// Gives null for an empty list, else the first item's name, with the adapter's items cast
		// to Star as in the star searches that use it.
		return list.getAdapter().getCount() == 0 ? null
				: ((com.torvetra.android.tvme.api.bean.Star) list.getAdapter().getItem(0)).name;
	}
}
