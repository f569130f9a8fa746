/*
 * Integration tests of the API wrappers TVME, Account and ContentDB against the shared stub
 * server, one test per server area. setUp creates fresh wrappers for each test and calls tvme.init
 * before any test body runs. Expected names and counts are fixed data from the stub server. Tests
 * needing a user register a new phone number through register, which reads the verification code
 * back from the server instead of receiving a message.
 */
package com.torvetra.android.tvme.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torvetra.android.common.config.Configuration;
import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.api.bean.Collect;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.Friend;
import com.torvetra.android.tvme.api.bean.Friends;
import com.torvetra.android.tvme.api.bean.ModuleTV;
import com.torvetra.android.tvme.api.bean.MomentEvent;
import com.torvetra.android.tvme.api.bean.ProgramDetailModule;
import com.torvetra.android.tvme.api.bean.Recommends;
import com.torvetra.android.tvme.api.bean.SearchResult;
import com.torvetra.android.tvme.api.bean.StarDetailModule;
import com.torvetra.android.tvme.api.bean.User;
import com.torvetra.android.tvme.api.utils.StringTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** 每个服务端模块一条：经 TVME、Account、ContentDB 访问 stubs/server */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest {

	private Application app;
	private TVME tvme;
	private Account account;
	private ContentDB db;
	/**
	 * Date string for offset 0, computed once per test instance and used for every schedule
	 * request.
	 */
	private final String today = StringTools.getDate(0);

	@Before
	public void setUp() throws Exception {
		Hosts.server();
		app = RuntimeEnvironment.getApplication();
		tvme = new TVME(app);
		account = new Account(app);
		db = new ContentDB(app);
		// Runs after the three wrappers exist, so every test starts from an initialised TVME.
		tvme.init(app);
	}

	/** 发验证码，用服务器发出的那个注册 */
	private User register(String phone, String password) throws Exception {
		// Response code 0 marks success throughout these tests.
		assertEquals(0, account.getMobileVerificationNumber(phone).responsecode);
		// The nickname is built from the phone number; the returned user carries the ID that later
		// calls need.
		return account.registerPhone(phone, Hosts.server().verificationCode(phone), password, "用户" + phone).data;
	}

	@Test
	public void channelTypesMomentGridAndChannelSchedule() {
		ModuleTV tv = tvme.getTVModuleData("WS", 0, 3, today, null).data;
		assertEquals(6, tv.types.size());
		assertEquals(2, tv.momentEvent.pageTotal);
		assertEquals("湖南卫视", tv.momentEvent.channels.get(0).channelname);
		assertEquals(48, tv.momentEvent.channels.get(0).events.size());
		// A second grid query with type ALL, whose first channel differs from the WS one.
		MomentEvent all = tvme.findMomentInfo_new("ALL", 3, 3, today).data;
		assertEquals("CCTV-14 少儿", all.channels.get(0).channelname);
		// Uses the first channel's number from the module to fetch its schedule.
		ArrayList<EventItem> events = tvme.findEventsByChannel(tv.momentEvent.channels.get(0).channelnumber, 2, 2, today).data.events;
		assertEquals(2, events.size());
		assertEquals("湖南卫视", events.get(0).channelname);
		// Looks up the first event by its number and expects the same name, tying the schedule to
		// the event lookup.
		assertEquals(events.get(0).eventname, db.findEventInfo(events.get(0).eventnumber + "", null).data.eventname);
	}

	@Test
	public void programAndStarDetails() {
		// One movie's detail bundles the event with performers, stages and comments, each checked
		// against the stub data.
		ProgramDetailModule movie = db.getProgramDetail("0", "m101").data;
		assertEquals("长河落日", movie.event.eventname);
		assertEquals("林晓雨", movie.performers.get(0).performername);
		assertEquals(5, movie.stages.size());
		assertEquals(3, movie.comments.comments.size());
		// The star detail links back to the same movie as its first event.
		StarDetailModule star = db.getStarDetail("s01").data;
		assertEquals("林晓雨", star.star.name);
		assertEquals(4, star.stages.size());
		assertEquals("长河落日", star.events.get(0).eventname);
		assertEquals(3, db.findPhotosCollection(0, 3).data.stars.size());
		HashMap<String, String> get = new HashMap<String, String>();
		get.put("starid", "s01");
		// The raw request carries the configured session id explicitly.
		get.put("sessionId", Configuration.getProperty("sid"));
		// The full URL still reaches the stub server because the app's proxy points there.
		assertTrue(db.requestData(get, "http://www.tvservice.example/api/top/topAction!findperformerInfo.do", false).result.contains("林晓雨"));
	}

	@Test
	public void rankLists() {
		// The hot_movie rank returns both rank entries and the movie list checked next.
		assertEquals(3, db.getModlueRank(RankType.hot_movie).data.ranks.size());
		assertEquals("星海追光", db.getModlueRank(RankType.hot_movie).data.movies.get(0).eventname);
		assertEquals("王子涵", db.getModlueRank(RankType.hot_star).data.stars.get(0).name);
	}

	@Test
	public void searchPagesTheMatchesAndRecommends() {
		// The search result reports two pages for this keyword, starting with the movie checked
		// next.
		SearchResult found = tvme.searchNew("movie", "追", 1, 1).data;
		assertEquals(2, found.pageTotal);
		assertEquals("迷雾追踪", found.movies.get(0).eventname);
		assertEquals("林晓雨", tvme.search("star", "林", 0, 30).data.stars.get(0).name);
		// Recommendations come back with their titles in stub order.
		Recommends rec = tvme.searchRecommend(0, 2).data;
		assertEquals(2, rec.recommends.size());
		assertEquals("山海情长", rec.recommends.get(0).title);
	}

	@Test
	public void savedFavouriteIsListedUntilRemoved() throws Exception {
		String uid = register("13900000301", "pw").userid;
		// The first event on channel 1 is the item saved; its number is used as a string.
		String event = tvme.findEventsByChannel(1, 1, 1, today).data.events.get(0).eventnumber + "";
		// A freshly registered user starts with no favourites.
		assertEquals(0, tvme.findCollect(uid).data.data.size());
		assertEquals(0, tvme.saveCollectEvent(uid, event).responsecode);
		ArrayList<Collect> list = tvme.findCollect(uid).data.data;
		assertEquals(1, list.size());
		assertEquals(event, list.get(0).eventnumber);
		// Removal takes the collect ID, not the event number.
		assertEquals(0, tvme.removeCollectEvent(list.get(0).collectid).responsecode);
		assertEquals(0, tvme.findCollect(uid).data.data.size());
		// Saving again after removal lists it once more, showing removal leaves nothing behind.
		tvme.saveCollectEvent(uid, event);
		assertEquals(1, tvme.findCollect(uid).data.data.size());
	}

	@Test
	public void registerLoginBindAndProfile() throws Exception {
		String phone = "13900000302";
		User user = register(phone, "pw");
		assertEquals(user.userid, account.loginPhone(phone, "pw").data.userid);
		// Each login or reset by code asks for a fresh code first, then reads it from the server.
		account.getMobileVerificationNumber(phone);
		assertEquals(user.userid, account.loginPhoneNew(phone, Hosts.server().verificationCode(phone)).data.userid);
		account.getMobileVerificationNumber(phone);
		// The reset takes the account type as a string.
		assertEquals(0, account.resetPassword(AccountType.TYPE_PHONE.toString(), phone, Hosts.server().verificationCode(phone), "pw2").responsecode);
		// Binds a QQ third-party ID to the user, after which logging in with that ID returns the
		// same user.
		assertEquals(0, account.bindThrid(AccountType.TYPE_QQ, "qq302", user.userid, null).responsecode);
		assertEquals(user.userid, account.loginThrid(AccountType.TYPE_QQ, "qq302", "QQ").data.userid);
		// Age is sent as the string 30 and read back as the number 30.
		assertEquals(0, account.saveUserInfo(user.userid, "小明", null, "30", null, null).responsecode);
		// Logging in with the new password also proves the reset took effect.
		User again = account.loginPhone(phone, "pw2").data;
		assertEquals("小明", again.nickname);
		assertEquals(30, again.age);
	}

	@Test
	public void feedbackAreasAndFriendUpload() throws Exception {
		assertEquals(0, tvme.saveFeedback("节目单缺了明天的").responsecode);
		// Checks that the stub server recorded the feedback text.
		assertTrue(Hosts.server().feedbacks().contains("节目单缺了明天的"));
		// The first child of the area tree is expected to be 北京.
		assertEquals("北京", account.findAreas().data.childs.get(0).name);

		// Two new users, so the uploaded list holds one registered number and one unknown one.
		User me = register("13900000303", "pw");
		User other = register("13900000304", "pw");
		Friend known = new Friend();
		known.type = AccountType.TYPE_PHONE.toString();
		known.thirdid = "13900000304";
		Friend unknown = new Friend();
		unknown.type = AccountType.TYPE_PHONE.toString();
		unknown.thirdid = "13900000399";
		// Both contacts go up as one JSON list; the results are read back in upload order.
		Friends friends = account.uploadFriend(me.userid, GsonUtil.transformVo2Json(Arrays.asList(known, unknown))).data;
		// Status 2 marks the registered contact, returned with that user's ID.
		assertEquals(2, friends.data.get(0).status);
		assertEquals(other.userid, friends.data.get(0).userid);
		// Status 0 marks the unregistered number.
		assertEquals(0, friends.data.get(1).status);
	}
}
