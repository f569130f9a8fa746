/*
 * Robolectric tests that fix the rules the API layer follows: same-day caching of ranking lists,
 * renewing an expired session, which results APIFilter passes or toasts, what comes back offline,
 * and reaching the server through an APN proxy. Each test talks to the stub server that
 * Hosts.server() starts. setUp builds and initialises a fresh ContentDB for each test.
 * StubServer.useAsProxy changes a proxy setting shared by all tests, so any test that moves it
 * puts it back in a finally block.
 */
package com.torvetra.android.tvme.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.torvetra.android.common.config.Configuration;
import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.QueryProvider;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.api.bean.TopTypes;
import com.torvetra.android.tvme.api.db.DbManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import stubs.server.StubServer;

/** 各页面依靠的规则：当天缓存、会话过期重连、APIFilter 的返回码、断网时的回答 */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {

	private Application app;
	private ContentDB db;

	@Before
	public void setUp() throws Exception {
		// The stub server has to be running before the ContentDB is created and initialised.
		Hosts.server();
		app = RuntimeEnvironment.getApplication();
		db = new ContentDB(app);
		db.init(app);
	}

	@Test
	public void sameDayAnswerComesFromTheCacheAndAnOlderOrFailedOneIsFetchedAgain() throws Exception {
		// Keep the live server's port so the proxy can be pointed back at it.
		int port = Hosts.server().port();
		assertEquals(200, db.findTopTypes(RankType.hot_tvseries).statusCode);
		// Binding port 0 and closing the socket leaves a free port that refuses connections.
		// Routing the proxy there makes every network fetch fail, so any data returned must come
		// from the cache.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		StubServer.useAsProxy(closed.getLocalPort());
		try {
			// The fetch just above stored today's answer, so this call still returns 2 rows even
			// though the network is dead.
			assertEquals(2, db.findTopTypes(RankType.hot_tvseries).data.data.size());
			// Setting every saveTime in the "cache" database to a past date makes every entry
			// stale. The next lookups then go to the dead network and come back with null data.
			DbManager.getInstance(app, "cache").getWritableDatabase().execSQL("update cache set saveTime = '2000-01-01'");
			assertNull(db.findTopTypes(RankType.hot_tvseries).data);
			// hot_movie was never fetched, so there is no cache entry to fall back on.
			assertNull(db.findTopTypes(RankType.hot_movie).data);
			StubServer.useAsProxy(port);
			// With the live proxy back, both lists are fetched again. The dead-network call below
			// shows that the refreshed entry counts as same-day again.
			assertEquals(200, db.findTopTypes(RankType.hot_tvseries).statusCode);
			assertEquals(200, db.findTopTypes(RankType.hot_movie).statusCode);
			StubServer.useAsProxy(closed.getLocalPort());
			assertEquals(2, db.findTopTypes(RankType.hot_tvseries).data.data.size());
		} finally {
			// Put the real proxy back so later tests are not routed to the closed port.
			StubServer.useAsProxy(port);
		}
	}

	@Test
	public void expiredSessionIsRenewedAndTheRequestRetried() {
		// Store a session id the stub server will not accept. The search must still return 5
		// channels, and the stored sid must be replaced.
		Configuration.setProperty("sid", "expired");
		assertEquals(5, new TVME(app).search("channel", "卫视", 0, 30).data.channels.size());
		assertNotEquals("expired", Configuration.getProperty("sid"));
	}

	@Test
	public void apiFilterPassesSuccessAndToastsTheErrorCodes() {
		Account account = new Account(app);
		// Each failing call should make APIFilter return false and toast the server's error text
		// for that code.
		assertFilter(false, "用户未注册", account.loginPhone("13900000401", "pw"));
		assertFilter(false, "短信验证码失效", account.registerPhone("13900000401", "0000", "pw", "x"));
		assertFilter(false, "参数错误", account.getMobileVerificationNumber("abc"));
		// "s99" is a star id the stub has no data for.
		assertFilter(false, "沒有数据", db.findperformerInfo("s99"));
		assertFilter(true, null, account.getMobileVerificationNumber("13900000401"));
		assertFilter(true, null, db.findperformerInfo("s01"));
	}

	@Test
	public void offlineAnswersComeFromTheCacheOrFail() {
		// Fetch while online so the hot_star list is in today's cache.
		db.findTopTypes(RankType.hot_star);
		// Clearing the active network info makes the app see itself as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Content<TopTypes> cached = db.findTopTypes(RankType.hot_star);
		// Offline answers served from the cache carry status -5, and APIFilter lets them through
		// without a toast.
		assertEquals(-5, cached.statusCode);
		assertEquals(3, cached.data.data.size());
		assertFilter(true, null, cached);
		// s02 was never cached, so offline it comes back as -1 with the connection-failure toast.
		Content<Star> none = db.findperformerInfo("s02");
		assertEquals(-1, none.statusCode);
		assertFilter(false, "连接服务器失败", none);
	}

	@Test
	public void anApnProxyOtherThanTheTwoGatewaysStillReachesTheServer() {
		// Registering Apn under the "telephony" authority makes the preferred-APN lookup report a
		// proxy other than the two gateways. The fetch must still reach the server with 200.
		Robolectric.setupContentProvider(Apn.class, "telephony");
		assertEquals(200, db.findTopTypes(RankType.hot_movie).statusCode);
	}

	/**
	 * Reset the toast record first, so the latest toast can only come from this filter call. An
	 * expected toast of null means no toast was shown.
	 */
	private void assertFilter(boolean passes, String toast, Content<?> content) {
		ShadowToast.reset();
		assertEquals(passes, APIFilter.filter(app, content));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** 移动网络的首选 APN：代理是两个网关以外的地址 */
	public static class Apn extends QueryProvider {

		/**
		 * Returns one row with one value, chosen by the first projected column: "proxy" gets
		 * wap.example and any other column gets "80". Because the row always has exactly one
		 * value, MatrixCursor accepts it only for a projection with a single column.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { "proxy".equals(projection[0]) ? "wap.example" : "80" });
			return c;
		}
	}
}
