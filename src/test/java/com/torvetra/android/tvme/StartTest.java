/*
 * Robolectric tests of start-up from SplashActivity: first run with the guide, later runs, backing
 * out of the guide, leaving the splash early, an error answer from the server, and the cache-path
 * fallback. Most tests start the shared stub server through Hosts and watch the splash's shadow
 * for started activities. Because Robolectric only records those starts, each test builds the next
 * activity itself. startMain waits for a plain start of AppMain and builds it; swipeLeft fakes a
 * leftward drag.
 */
package com.torvetra.android.tvme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;

import com.torvetra.android.common.utils.SharedPrefsUtil;
import com.torvetra.android.tvme.config.Config;
import com.torvetra.android.tvme.module.home.fragments.HomeFragment;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.splash.activitys.SplashActivity;
import com.torvetra.android.tvme.module.splash.activitys.UserGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import stubs.server.StubServer;

/** 启动：加载页向服务器初始化会话，首次运行显示向导，然后进入首页 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheGuideThenTheHomeDashboard() throws Exception {
		Hosts.server();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		final ShadowActivity shadowSplash = shadowOf(splash);
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the entry in place so the next line can take it.
				return shadowSplash.peekNextStartedActivityForResult() != null;
			}
		});
		// Started for a result, so the guide's answer must be handed back to the splash.
		ShadowActivity.IntentForResult forGuide = shadowSplash.getNextStartedActivityForResult();
		assertEquals(UserGuide.class.getName(), forGuide.intent.getComponent().getClassName());

		UserGuide guide = Robolectric.buildActivity(UserGuide.class, forGuide.intent).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		// One guide page per file in the assets folder named guide.
		assertEquals(guide.getAssets().list("guide").length, pager.getAdapter().getCount());
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// Dragging left on the last page is what makes the guide finish.
		swipeLeft(pager);
		assertTrue(guide.isFinishing());
		assertEquals(2, shadowOf(guide).getResultCode());

		// Hands the result back by hand, since Robolectric does not deliver it.
		shadowSplash.receiveResult(forGuide.intent, 2, null);
		AppMain main = startMain(shadowSplash);
		// The main screen must open on the home fragment, whose grid holds four entries.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
		assertEquals(4, ((GridView) main.findViewById(R.id.home_grid)).getAdapter().getCount());
	}

	@Test
	public void laterRunGoesStraightToTheMainScreen() throws Exception {
		Hosts.server();
		// Records a previous run under the key first, so the splash skips the guide.
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "first", "1.0");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		startMain(shadowOf(splash));
	}

	@Test
	public void backOnTheGuideAlsoGoesToTheMainScreen() throws Exception {
		Hosts.server();
		final ShadowActivity shadowSplash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
		Hosts.waitFor(() -> shadowSplash.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult forGuide = shadowSplash.getNextStartedActivityForResult();
		UserGuide guide = Robolectric.buildActivity(UserGuide.class, forGuide.intent).setup().get();
		// Whatever result code back leaves is passed to the splash unchanged.
		guide.onBackPressed();
		shadowSplash.receiveResult(forGuide.intent, shadowOf(guide).getResultCode(), null);
		startMain(shadowSplash);
	}

	@Test
	public void leavingTheSplashDuringItsWaitOpensNothing() throws Exception {
		Hosts.server();
		SharedPrefsUtil.putValue(RuntimeEnvironment.getApplication(), "first", "1.0");
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// 初始化回答后 jump 排在最短等待（2 秒）之后；时钟不动，等它排上
		long end = System.currentTimeMillis() + 10000;
		// Idles without advancing the clock until a task is due at least 1 s ahead, taken as the
		// delayed jump; gives up after 10 s of real time.
		while (ShadowLooper.shadowMainLooper().getLastScheduledTaskTime().toMillis() < SystemClock.uptimeMillis() + 1000
				&& System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// The splash is finished and destroyed before that task runs.
		splash.get().finish();
		splash.pause().stop().destroy();
		// Moves the clock 3 s past the wait, so a jump that still ran would show up as a started
		// activity.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void splashStaysWhenTheInitAnswerIsAnError() throws Exception {
		// Local HTTP server that answers every request with status 500 and no body.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
			}
		});
		broken.start();
		// Points the app's proxy at the broken server for this test only.
		StubServer.useAsProxy(broken.getAddress().getPort());
		try {
			SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			Hosts.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					// Waits for the server-error toast the splash shows on this answer.
					return "服务器异常".equals(ShadowToast.getTextOfLatestToast());
				}
			});
			// Advances past any delayed jump to confirm the splash neither moves on nor closes.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			assertNull(shadowOf(splash).getNextStartedActivity());
			assertFalse(splash.isFinishing());
		} finally {
			broken.stop(0);
			// Restores the shared stub server as proxy so later tests are unaffected.
			StubServer.useAsProxy(Hosts.server().port());
		}
	}

	@Test
	public void splashSetsTheCachePathsWhenTheExternalCacheIsUnavailable() {
		// Storage reports as mounted, so only the null external cache dir can force the fallback.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// The activity is built but not set up, so only Config.initClient runs here, seeing a
		// context whose external cache dir is null.
		Config.initClient(Robolectric.buildActivity(SplashActivity.class).get(), new ContextWrapper(app) {
			@Override
			public File getExternalCacheDir() {
				return null;
			}
		});
		// Expects the image path under the internal cache dir.
		assertEquals(new File(app.getCacheDir(), Config.APP_PATH_IMAGE).getPath(), Config.ImagePath);
	}

	private static AppMain startMain(final ShadowActivity shadowSplash) throws Exception {
		// One-element array lets the anonymous Callable keep the intent it found.
		final Intent[] next = new Intent[1];
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNext consumes the entry; a null result just means the next poll tries again.
				next[0] = shadowSplash.getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(AppMain.class.getName(), next[0].getComponent().getClassName());
		AppMain main = Robolectric.buildActivity(AppMain.class, next[0]).setup().get();
		// Runs posted main-thread work so the first fragment is attached before callers check it.
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		// The move comes 50 ms after the down and 300 px to its left; no up event is sent.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
	}
}
