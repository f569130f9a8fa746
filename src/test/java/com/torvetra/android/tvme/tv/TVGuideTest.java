/*
 * Robolectric tests of the TV guide reached from the main menu, run against the stub server. They
 * check tab, slot and row counts, what a slot click and a channel click start, and date picking,
 * including an empty day and a tab click that resets to today. Paging is checked through Relay,
 * which pads or empties the answers of findMomentInfo_new and records each requested pageStart.
 * The helpers open the guide and wait for data. They also read the first slot's event number,
 * count rows without the footer, and simulate the scroll that asks for the next page.
 */
package com.torvetra.android.tvme.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.db.DbManager;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.tv.activitys.ChannelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;

/** 节目表（菜单“电视”）：分类标签、按日期的频道×时段网格、分页、选日期；时段开详情，频道开节目单 */
@RunWith(RobolectricTestRunner.class)
public class TVGuideTest {

	/** 应用的库（含请求缓存、预约）由静态单例持有，跨测试留存：每个测试从空库开始 */
	@Before
	public void emptyTheAppDatabases() {
		// Without this, cached answers from an earlier test could fill the grid before the stub
		// answers.
		DbManager.truncate();
	}

	@Test
	public void menuEntryShowsChannelsBySlotAndOpensTheDetailAndTheChannel() throws Exception {
		Hosts.server();
		AppMain main = openGuide();
		// The tab and slot counts come from the stub data and the guide's layout.
		assertEquals(6, ((ViewGroup) main.findViewById(R.id.type_layout)).getChildCount());
		assertEquals(48, ((ViewGroup) main.findViewById(R.id.time_layout)).getChildCount());
		ListView list = (ListView) main.findViewById(R.id.tv_list);
		assertEquals(10, rows(list));

		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// Child 0 of a row is the channel cell and child 1 holds its slots, so this is the first
		// slot of the first channel.
		View slot = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		slot.performClick();
		// Each getNextStartedActivity call consumes the intent it returns, so the later channel
		// check sees only the channel intent.
		Intent detail = shadowOf(main).getNextStartedActivity();
		// With channel index 0 and the day's first event, the expected number is just the day
		// count times 10000. For example, day 1000 gives 10000000.
		assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
		// stubs/server 的节目编号：距 2020-01-01 的天数 * 10000 + 频道序号 * 100 + 当天第几条
		assertEquals(day(0) * 10000, detail.getIntExtra("eventnumber", -1));
		assertEquals(((EventItem) slot.getTag()).eventname, ((TextView) slot.findViewById(R.id.tv_program_name)).getText());

		row.getChildAt(0).performClick();
		Intent channel = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
		// Channel number 1 and the title are what the stub serves for the first channel.
		assertEquals(1, channel.getIntExtra("channel_number", -1));
		assertEquals("CCTV-1 综合", channel.getStringExtra("title"));
	}

	@Test
	public void pickedDateLoadsThatDayAnEmptyDayIsUndoneAndATabGoesBackToToday() throws Exception {
		Hosts.server();
		AppMain main = openGuide();
		final ListView list = (ListView) main.findViewById(R.id.tv_list);
		TextView shownDate = (TextView) main.findViewById(R.id.tv_date);

		pickDate(main, LocalDate.now().plusDays(1));
		// Waits for the grid to show tomorrow: the first slot becomes day(1)*10000.
		waitForFirstSlot(list, day(1) * 10000);
		assertTrue(shownDate.getText().toString().startsWith(label(LocalDate.now().plusDays(1))));

		// 节目单之外的日子没有节目：提示，网格与日期留在前一天
		pickDate(main, LocalDate.now().plusDays(10));
		Hosts.waitFor(() -> main.getString(R.string.tips_tv_no_data).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shownDate.getText().toString().startsWith(label(LocalDate.now().plusDays(1))));
		// The grid still holds tomorrow's first event, so the empty answer did not replace it.
		assertEquals(day(1) * 10000, firstSlot(list));

		// 点分类标签（卫视）回到今天，显示的日期也回到今天
		((ViewGroup) main.findViewById(R.id.type_layout)).getChildAt(1).performClick();
		// The second tab's first channel has index 4 in the stub's numbering. On day 1000 the
		// expected number is 10000400.
		waitForFirstSlot(list, day(0) * 10000 + 4 * 100);
		assertEquals(5, rows(list));
		assertTrue(shownDate.getText().toString().startsWith(label(LocalDate.now())));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilAShortPage() throws Exception {
		// Uses the stub's port as Relay's target and later passes it back to close.
		final int stub = Hosts.server().port();
		// 第一页 60 台（整页），第二页 5 台（不足一页，是末页）
		final JsonArray[] saved = new JsonArray[1];
		// The padding makes the first page full (60), so the app asks for more, and the second
		// page short (5), so it stops.
		Relay relay = new Relay(stub, "findMomentInfo_new", (answer, pageStart) -> {
			JsonArray channels = answer.getAsJsonArray("channels");
			// Only the first answer is saved, giving the second page channels to copy from.
			if (saved[0] == null) {
				saved[0] = channels.deepCopy();
			}
			// The loop cycles through the saved channels, deep-copying so that no two entries
			// share objects. If the stub sends 10 channels, entry i copies saved entry i % 10. It
			// adds nothing once an answer already holds the target count.
			for (int i = channels.size(); i < (pageStart == 0 ? 60 : 5); i++) {
				channels.add(saved[0].get(i % saved[0].size()).deepCopy());
			}
		});
		try {
			AppMain main = openGuide();
			final ListView list = (ListView) main.findViewById(R.id.tv_list);
			assertEquals(60, rows(list));
			View footer = footer(list).findViewById(R.id.pulldown_footer_loading);
			// A full first page leaves the loading footer shown.
			assertEquals(View.VISIBLE, footer.getVisibility());

			scrollToEnd(list);
			Hosts.waitFor(() -> rows(list) == 65);
			// A short page hides the footer, marking the end.
			assertEquals(View.GONE, footer.getVisibility());
			scrollToEnd(list);
			// The sleep gives a stray third request time to reach the relay before the recorded
			// pageStarts are compared.
			Thread.sleep(300);
			ShadowLooper.idleMainLooper();
			// The second request's pageStart, 60, equals the number of rows already loaded.
			assertEquals(Arrays.asList(0, 60), relay.pageStarts());
		} finally {
			relay.close(stub);
		}
	}

	/** 还没选过日期，点的分类没有节目：提示，显示的日期仍是今天 */
	@Test
	public void anEmptyTabBeforeAnyPickedDateKeepsToday() throws Exception {
		final int stub = Hosts.server().port();
		// Counts answers, so the first (the opening load) passes unchanged and every later one is
		// emptied.
		final int[] answers = {0};
		Relay relay = new Relay(stub, "findMomentInfo_new", (answer, pageStart) -> {
			if (answers[0]++ > 0) {
				answer.add("channels", new JsonArray());
			}
		});
		try {
			AppMain main = openGuide();
			((ViewGroup) main.findViewById(R.id.type_layout)).getChildAt(1).performClick();
			// The toast shows the tab's answer came back empty. The date label is then checked to
			// still read today.
			Hosts.waitFor(() -> main.getString(R.string.tips_tv_no_data).equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(((TextView) main.findViewById(R.id.tv_date)).getText().toString().startsWith(label(LocalDate.now())));
		} finally {
			relay.close(stub);
		}
	}

	/** 复用的行换上缺节目的一台：对不上的时段清空，点了也不开前一台的节目 */
	@Test
	public void aRecycledRowKeepsNothingOfTheChannelItShowedBefore() throws Exception {
		final int stub = Hosts.server().port();
		Relay relay = new Relay(stub, "findMomentInfo_new", (answer, pageStart) ->
				answer.getAsJsonArray("channels").get(1).getAsJsonObject().getAsJsonArray("events").remove(0));
		try {
			AppMain main = openGuide();
			ListView list = (ListView) main.findViewById(R.id.tv_list);
			// Passing row 0's view as convertView makes the adapter reuse it for channel 1.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(1, list.getChildAt(0), list);
			View slot = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
			// Neither a tag nor a name is carried over from channel 0's slot.
			assertNull(slot.getTag());
			assertEquals("", ((TextView) slot.findViewById(R.id.tv_program_name)).getText().toString());
			slot.performClick();
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			relay.close(stub);
		}
	}

	/** 启动主界面并从菜单选“电视”，等分类与第一页节目都到 */
	static AppMain openGuide() throws Exception {
		// Idling after setup lets the main looper run posted work before the menu is used.
		final AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Position 1 is the menu entry this test suite uses for the guide.
		menu.performItemClick(null, 1, 1);
		Hosts.waitFor(() -> {
			ViewGroup types = (ViewGroup) main.findViewById(R.id.type_layout);
			// Both tabs and at least one row must be present. Tabs alone could arrive before the
			// first page.
			return types != null && types.getChildCount() > 0 && rows((ListView) main.findViewById(R.id.tv_list)) > 0;
		});
		return main;
	}

	/** 网格的频道行数（不算底部的“加载中”） */
	static int rows(ListView list) {
		// Returns 0 while the list or its adapter is missing, so waits can poll before the guide
		// is shown.
		return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** 列表底部的“加载中”（不在屏上时 findViewById 找不到它） */
	static View footer(ListView list) {
		// The last adapter item is the footer. getView builds it even when the footer is scrolled
		// off screen.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static void pickDate(AppMain main, LocalDate day) {
		main.findViewById(R.id.tv_date).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so March is passed as 2.
		dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the date dialog's callback run before the caller starts waiting.
		ShadowLooper.idleMainLooper();
	}

	private static void waitForFirstSlot(final ListView list, final int eventnumber) throws Exception {
		Hosts.waitFor(() -> firstSlot(list) == eventnumber);
	}

	/** 第一行第一个时段的节目编号 */
	private static int firstSlot(ListView list) {
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// Returns -1 when there is no first row, the slot container is not a ViewGroup, or the
		// slot has no EventItem tag.
		Object e = row == null || !(row.getChildAt(1) instanceof ViewGroup) ? null : ((ViewGroup) row.getChildAt(1)).getChildAt(0).getTag();
		return e instanceof EventItem ? ((EventItem) e).eventnumber : -1;
	}

	/** 从 stubs/server 的起始日 2020-01-01 到今天加 plus 天的天数 */
	private static int day(int plus) {
		// For example, 2020-01-11 gives 10.
		return (int) (LocalDate.now().plusDays(plus).toEpochDay() - LocalDate.of(2020, 1, 1).toEpochDay());
	}

	private static String label(LocalDate day) {
		// Builds labels with no zero padding, such as "3月5日". Callers use startsWith because the
		// shown date may carry more text after it.
		return day.getMonthValue() + "月" + day.getDayOfMonth() + "日";
	}

	/** 选到最后一行，再向上拖一下，列表报告滚动状态的变化 */
	static void scrollToEnd(ListView list) {
		// Selecting the last item brings the end of the list into view before the drag.
		list.setSelection(list.getAdapter().getCount() - 1);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() / 2f;
		// A 100-pixel upward drag over one second produces scroll-state changes, which is how the
		// list notices the end was reached.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 100, 0));
		ShadowLooper.idleMainLooper();
	}
}
