/*
 * Drives the reservation flow on data from the stub server. logIn signs a user in through Account,
 * tomorrow() opens the CCTV-1 schedule page for the next day, and reserve() taps the first visible
 * programme's button and returns that programme. Tests then check the toast, the AppointDao row
 * and the shadow AlarmManager. They fire the alarm to reach TVAlertActivity and then
 * MovieDetailActivity, and they use the main menu's reservations section.
 */
package com.torvetra.android.tvme.reserva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.db.DbManager;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.User;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.hottv.activitys.TVAlertActivity;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.reserva.dao.AppointDao;
import com.torvetra.android.tvme.module.reserva.fragments.OrderFragment;
import com.torvetra.android.tvme.module.tv.activitys.ChannelActivity;
import com.torvetra.android.tvme.module.tv.activitys.ChannelListAdp;
import com.torvetra.android.tvme.shared.dialog.LoginDialog;
import com.torvetra.android.tvme.tv.ChannelScheduleTest;
import com.torvetra.android.tvme.utils.ShareTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Random;

import stubs.server.StubServer;

/** 预约：节目单里预约节目定下闹钟并存进 AppointDao；闹钟到点开提醒，提醒通向详情；菜单“预约”列出并长按删除 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/** 应用的库（含请求缓存、预约）由静态单例持有，跨测试留存：每个测试从空库开始 */
	@Before
	public void emptyTheAppDatabases() {
		DbManager.truncate();
	}

	@Test
	public void reservingSetsTheAlarmWhichOpensTheReminderAndThenTheDetail() throws Exception {
		// The StubServer from Hosts issues the verification codes logIn needs to register and sign
		// in.
		logIn(Hosts.server());
		ListView list = tomorrow();
		EventItem e = reserve(list);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		assertTrue(AppointDao.getInstance(app()).isExists(e));
		ShadowAlarmManager alarms = alarms();
		// Only one reservation has been made, so the soonest scheduled alarm is the one it set.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The programme's start is parsed in the default time zone, so the alarm is due exactly at
		// the start, not earlier.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(e.starttime).getTime(), alarm.getTriggerAtMs());

		// Firing sends the alarm's pending intent; idling the main looper lets the work it posts
		// run before the started activity is read from the application shadow.
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
		Intent alert = shadowOf(app()).getNextStartedActivity();
		assertEquals(TVAlertActivity.class.getName(), alert.getComponent().getClassName());
		// The alert intent is replayed into a real TVAlertActivity so its extras fill in the
		// message text.
		TVAlertActivity reminder = Robolectric.buildActivity(TVAlertActivity.class, alert).setup().get();
		assertTrue(((TextView) reminder.findViewById(R.id.alert_message)).getText().toString().contains(e.eventname));
		// This button leads on to the detail with the programme's eventnumber and finishes the
		// reminder.
		reminder.findViewById(R.id.alert_login).performClick();
		Intent detail = shadowOf(reminder).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(e.eventnumber, detail.getIntExtra("eventnumber", -1));
		assertTrue(reminder.isFinishing());
	}

	@Test
	public void aSecondTapCancelsTheReservationAndItsAlarm() throws Exception {
		logIn(Hosts.server());
		ListView list = tomorrow();
		EventItem e = reserve(list);
		// Tapping the same first visible row again toggles the reservation: the row, the alarm and
		// the toast text all change.
		reserve(list);
		assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
		assertFalse(AppointDao.getInstance(app()).isExists(e));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void reservingWithoutLoginShowsTheLoginDialog() throws Exception {
		// The server is up but logIn is skipped, so the tap must stop at LoginDialog with nothing
		// stored and no alarm.
		Hosts.server();
		EventItem e = reserve(tomorrow());
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertFalse(AppointDao.getInstance(app()).isExists(e));
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void aProgrammeOnAirCannotBeReservedItsButtonOpensTheDetailWithTheLiveUrl() throws Exception {
		logIn(Hosts.server());
		ChannelActivity activity = ChannelScheduleTest.open(1, "CCTV-1 综合");
		ListView list = ChannelScheduleTest.page((ViewPager) activity.findViewById(R.id.act_subscribe_vp), LocalDate.now());
		ChannelListAdp programmes = ChannelScheduleTest.programmes(list);
		// Same pattern as starttime; fixed-width, zero-padded fields make string order match time
		// order.
		String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		int onAir = 0;
		// Moves forward while the next programme has already started and stops at the last one
		// that has, the one on air. With starts at 08:00, 09:00 and 10:00 and a time of 09:30,
		// onAir ends at 1; if none has started it stays 0.
		while (onAir + 1 < programmes.getCount() && programmes.getItem(onAir + 1).starttime.compareTo(now) <= 0) {
			onAir++;
		}
		// getChildAt counts from the first visible row, so the adapter position is shifted by
		// getFirstVisiblePosition.
		list.getChildAt(onAir - list.getFirstVisiblePosition()).findViewById(R.id.img_btn).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(programmes.getItem(onAir).eventnumber, detail.getIntExtra("eventnumber", -1));
		// For a programme on air the button opens the detail with the channel's live stream
		// instead of reserving.
		assertEquals("http://live.tvservice.example/live/cctv1.m3u8", detail.getStringExtra("liveurl"));
		assertFalse(AppointDao.getInstance(app()).isExists(programmes.getItem(onAir)));
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void reservationsMenuListsThemAndALongPressDeletesOneWithItsAlarm() throws Exception {
		logIn(Hosts.server());
		EventItem e = reserve(tomorrow());
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) main.findViewById(R.id.listView);
		// Menu position 8 is the reservations section, as the OrderFragment check below confirms;
		// idling lets the fragment change commit.
		menu.performItemClick(null, 8, 8);
		ShadowLooper.idleMainLooper();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof OrderFragment);
		ListView orders = (ListView) main.findViewById(R.id.order_listview);
		assertEquals(1, orders.getAdapter().getCount());

		// The long-click listener is called directly on row 0; the checks right after show the
		// delete and alarm cancel take effect at once.
		orders.getOnItemLongClickListener().onItemLongClick(orders, orders.getChildAt(0), 0, 0);
		assertEquals(0, orders.getAdapter().getCount());
		assertFalse(AppointDao.getInstance(app()).isExists(e));
		assertTrue(alarms().getScheduledAlarms().isEmpty());

		// 再预约一个，切到别的栏目再回来：列表重新载入，列出新的预约
		reserve(tomorrow());
		// Leaving for section 7 and returning to 8 makes the section load its list again.
		menu.performItemClick(null, 7, 7);
		ShadowLooper.idleMainLooper();
		menu.performItemClick(null, 8, 8);
		ShadowLooper.idleMainLooper();
		// order_listview is looked up again instead of reusing orders, since the list shown after
		// switching back may be a new view.
		assertEquals(1, ((ListView) main.findViewById(R.id.order_listview)).getAdapter().getCount());
	}

	/** 像 Login 那样经 Account 向 stubs/server 登录（先以手机号注册），再由 ShareTools 存下用户 */
	private static void logIn(StubServer server) {
		Account account = new Account(app());
		// nextInt(89999999) plus 10000000 gives 10000000 to 99999998, so the number has 11 digits
		// after 138; the random part keeps each test's registration distinct on the shared stub
		// server.
		String phone = "138" + (10000000 + new Random().nextInt(89999999));
		account.getMobileVerificationNumber(phone);
		account.registerPhone(phone, server.verificationCode(phone), "secret", "tester");
		// A fresh code is requested after registering, so login uses a code issued after the one
		// registration used.
		account.getMobileVerificationNumber(phone);
		User user = account.loginPhoneNew(phone, server.verificationCode(phone)).data;
		// Stores the returned user the way the app records a signed-in user.
		ShareTools.saveUser(app(), user);
	}

	/** CCTV-1 节目单里明天那一页（明天的节目都还能预约） */
	private static ListView tomorrow() throws Exception {
		ChannelActivity activity = ChannelScheduleTest.open(1, "CCTV-1 综合");
		return ChannelScheduleTest.page((ViewPager) activity.findViewById(R.id.act_subscribe_vp), LocalDate.now().plusDays(1));
	}

	/** 点列表第一个可见节目的预约按钮，返回那个节目 */
	private static EventItem reserve(ListView list) {
		// The position is read before the click, because the row tapped is child 0 of the visible
		// rows while the adapter is indexed by absolute position.
		int position = list.getFirstVisiblePosition();
		list.getChildAt(0).findViewById(R.id.img_btn).performClick();
		// Runs what the click posted, such as the toast, the DAO write and the alarm, before the
		// caller checks them.
		ShadowLooper.idleMainLooper();
		return ChannelScheduleTest.programmes(list).getItem(position);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
