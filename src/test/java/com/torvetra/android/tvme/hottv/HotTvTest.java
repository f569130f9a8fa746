/*
 * Robolectric tests of the hot TV and movie sections and the programme detail page, with its
 * stills pager, zoom view, cast list, comments, reservations and favourites, all run against the
 * stub server. The helpers at the end drive the screens. openSection starts AppMain and picks a
 * side-menu item. detail opens MovieDetailActivity and waits for its content. airing finds a
 * programme by search. loaded waits for an adapter. Screens load asynchronously, so tests poll
 * with Hosts.waitFor or loaded before asserting.
 */
package com.torvetra.android.tvme.hottv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.ContentDB;
import com.torvetra.android.tvme.api.bean.PicFile;
import com.torvetra.android.tvme.api.TVME;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.History;
import com.torvetra.android.tvme.api.bean.User;
import com.torvetra.android.tvme.module.history.dao.HistoryDao;
import com.torvetra.android.tvme.module.hottv.activitys.ActorsGridActivity;
import com.torvetra.android.tvme.module.hottv.activitys.BigPicActivity;
import com.torvetra.android.tvme.module.hottv.activitys.CommentListActivity;
import com.torvetra.android.tvme.module.hottv.activitys.SeeBigPicActivity;
import com.torvetra.android.tvme.module.hottv.activitys.StateGridActivity;
import com.torvetra.android.tvme.module.hottv.view.ImageViewTouch;
import com.torvetra.android.tvme.module.star.activitys.MovieToStarListActivity;
import com.torvetra.android.tvme.module.search.activitys.Search;
import com.torvetra.android.tvme.module.star.activitys.StarDetailActivity;
import com.torvetra.android.tvme.shared.dialog.LoginDialog;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.hottv.activitys.RecommendListActivity;
import com.torvetra.android.tvme.module.hottv.fragments.HotTVFragment;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.moviemeg.fragments.MovieFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

/** 热播电视、电影、节目详情及其剧照、演员、评论 */
@RunWith(RobolectricTestRunner.class)
public class HotTvTest {

	@Test
	public void hotTvMenuShowsTheHotSeriesAndItsRankings() throws Exception {
		// Side-menu position 2 is the hot TV section.
		AppMain main = openSection(2);
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(HotTVFragment.class, f.getClass());
		GridView grid = (GridView) loaded(f.getView().findViewById(R.id.grid));
		// The hot series grid holds 6 items in one horizontally scrolling row. Item 0 opens m201.
		assertEquals(6, grid.getAdapter().getCount());
		assertOneScrollingRow(grid);
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("m201", detail.getStringExtra("cntid"));

		ListView ranks = (ListView) f.getView().findViewById(R.id.hottv_listview);
		assertEquals(2, ranks.getAdapter().getCount());
		// The second ranking row is 新剧榜. It passes its title and list key TVSeriesNewList to
		// RecommendListActivity.
		ranks.performItemClick(null, 1, 1);
		Intent rank = shadowOf(main).getNextStartedActivity();
		assertEquals(RecommendListActivity.class.getName(), rank.getComponent().getClassName());
		assertEquals("新剧榜", rank.getStringExtra("title"));
		assertEquals("TVSeriesNewList", rank.getStringExtra("key"));

		// Building the list screen from the captured intent tests exactly the extras the click
		// produced.
		RecommendListActivity list = Robolectric.buildActivity(RecommendListActivity.class, rank).setup().get();
		ListView movies = (ListView) loaded(list.findViewById(R.id.tv_hot_recommend_listview));
		assertEquals(3, movies.getAdapter().getCount());
		// 评分人数一行是人数（乡村振兴记还没有人评），不是分数
		assertEquals("0人评分", ((TextView) movies.getAdapter().getView(0, null, movies).findViewById(R.id.hottv_recommend_item_gradenum)).getText().toString());
		movies.performItemClick(null, 0, 0);
		assertEquals("m206", shadowOf(list).getNextStartedActivity().getStringExtra("cntid"));
	}

	@Test
	public void movieMenuShowsTheHotMoviesAndTheirRankings() throws Exception {
		// Side-menu position 3 is the movie section. Its grid item 1 opens m105, and its second
		// ranking uses key DoubanMoviesTopList.
		AppMain main = openSection(3);
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(MovieFragment.class, f.getClass());
		GridView grid = (GridView) loaded(f.getView().findViewById(R.id.grid));
		assertEquals(6, grid.getAdapter().getCount());
		assertOneScrollingRow(grid);
		grid.performItemClick(null, 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("m105", detail.getStringExtra("cntid"));
		ListView ranks = (ListView) f.getView().findViewById(R.id.movie_listview);
		assertEquals(3, ranks.getAdapter().getCount());
		ranks.performItemClick(null, 1, 1);
		Intent rank = shadowOf(main).getNextStartedActivity();
		assertEquals(RecommendListActivity.class.getName(), rank.getComponent().getClassName());
		assertEquals("DoubanMoviesTopList", rank.getStringExtra("key"));
	}

	@Test
	public void detailShowsInfoPlayStillsCastCommentsShareAndKeepsAHistoryEntry() throws Exception {
		// Recorded before opening so inHistory only counts an entry made by this visit.
		long start = System.currentTimeMillis();
		MovieDetailActivity a = detail(new Intent().putExtra("cntid", "m101"));
		assertEquals("长河落日", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		// The grade-number field shows how many people rated the programme, here 4.
		assertEquals("4人评分", ((TextView) a.findViewById(R.id.hottv_programdetail_gradenum)).getText().toString());
		a.findViewById(R.id.moviePlay).performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// Play starts an ACTION_VIEW intent on the programme's on-demand stream URL.
		assertEquals("http://vod.tvservice.example/play/m101.m3u8", play.getDataString());
		// The first still opens the stills screen with cid m101. The second actor photo opens
		// StarDetailActivity for s02.
		a.findViewById(R.id.hottv_moivedetail_statephoto_image0).performClick();
		assertEquals("m101", shadowOf(a).getNextStartedActivity().getStringExtra("cid"));
		a.findViewById(R.id.hottv_moivedetail_actorsphoto_image1).performClick();
		Intent star = shadowOf(a).getNextStartedActivity();
		assertEquals(StarDetailActivity.class.getName(), star.getComponent().getClassName());
		assertEquals("s02", star.getStringExtra("starid"));
		a.findViewById(R.id.hottv_like_more).performClick();
		Intent comments = shadowOf(a).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals("m101", comments.getStringExtra("cntid"));
		// The right header button shows the share dialog.
		a.findViewById(R.id.header_right1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(inHistory(a, "m101", start));
		// 没有能放视频的应用：点播放不致崩溃
		shadowOf(a.getApplication()).checkActivities(true);
		// With checkActivities(true), Robolectric throws if no activity resolves the intent. So
		// this click passes only if the page handles that case.
		a.findViewById(R.id.moviePlay).performClick();
	}

	@Test
	public void anAiringIsReservedAndFavouritedOnTheServerUntilCancelled() throws Exception {
		StubServer server = Hosts.server();
		Context c = RuntimeEnvironment.getApplication();
		Account account = new Account(c);
		// A number of 139 followed by nanoTime modulo 10^8. For example, a remainder of 12345678
		// gives 13912345678.
		String phone = "139" + (System.nanoTime() % 100000000L);
		account.getMobileVerificationNumber(phone);
		User user = account.registerPhone(phone, server.verificationCode(phone), "secret", "tester").data;
		ShareTools.saveUser(c, user);
		EventItem e = airing("长河落日");
		// Passing an event number makes detail also wait for the airings block. The play button
		// then uses liveurl.
		MovieDetailActivity a = detail(new Intent().putExtra("eventnumber", e.eventnumber).putExtra("liveurl", e.liveurl));
		assertEquals(e.channelname, ((TextView) a.findViewById(R.id.hottv_event1_chanelname)).getText().toString());
		a.findViewById(R.id.moviePlay).performClick();
		assertEquals(e.liveurl, shadowOf(a).getNextStartedActivity().getDataString());
		// The third airing row opens Search for more airings of the same name.
		a.findViewById(R.id.hottv_event3_rl).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals(Search.class.getName(), more.getComponent().getClassName());
		assertEquals("长河落日", more.getStringExtra("searchValue"));

		// Reserving toasts 预约成功 and schedules an alarm with AlarmManager.
		a.findViewById(R.id.btn_appointment).performClick();
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		// 换到第二个播出时间，按钮显示那一条的状态；换回来仍是已预约
		a.findViewById(R.id.hottv_event2_rl).performClick();
		assertFalse(a.findViewById(R.id.btn_appointment).isSelected());
		a.findViewById(R.id.hottv_event1_rl).performClick();
		assertTrue(a.findViewById(R.id.btn_appointment).isSelected());
		// 再点一下取消预约，闹钟也取消
		a.findViewById(R.id.btn_appointment).performClick();
		assertEquals("取消预约", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		// Favouriting shows a progress dialog while the server is updated. After it closes, the
		// user's collect list on the server starts with this event number as a string.
		a.findViewById(R.id.btn_favirate).performClick();
		Hosts.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(String.valueOf(e.eventnumber), new TVME(c).findCollect(user.userid).data.data.get(0).eventnumber);
		// 再点一下取消收藏，服务器上的也删掉
		a.findViewById(R.id.btn_favirate).performClick();
		Hosts.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new TVME(c).findCollect(user.userid).data.data.isEmpty());
	}

	@Test
	public void favouriteWhenLoggedOutShowsTheLoginDialog() throws Exception {
		// No user is saved in this test, so the favourite button shows the login dialog and stays
		// unselected.
		EventItem e = airing("长河落日");
		MovieDetailActivity a = detail(new Intent().putExtra("eventnumber", e.eventnumber));
		a.findViewById(R.id.btn_favirate).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.findViewById(R.id.btn_favirate).isSelected());
	}

	@Test
	public void aProgrammeWithoutAFilmShowsNoStillsOrCast() throws Exception {
		// 午夜新闻 has no film behind it, so the stills and cast blocks are hidden while the airings
		// still show.
		EventItem e = airing("午夜新闻");
		MovieDetailActivity a = detail(new Intent().putExtra("eventnumber", e.eventnumber));
		assertEquals("午夜新闻", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		assertEquals("0人评分", ((TextView) a.findViewById(R.id.hottv_programdetail_gradenum)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.hottv_moivedetail_statephoto).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.hottv_moivedetail_actorsphoto).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.hottv_event1_rl).getVisibility());
	}

	@Test
	public void stillsGridOpensThePagerAtThePickedPicture() throws Exception {
		Hosts.server();
		StateGridActivity g = Robolectric.buildActivity(StateGridActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StateGridActivity.class).putExtra("cid", "m101")).setup().get();
		GridView grid = (GridView) loaded(g.findViewById(R.id.hottv_state_grid));
		// The stills grid for m101 holds 5 pictures. Clicking index 2 opens the pager titled
		// "3/5", so the title is 1-based.
		assertEquals(5, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		Intent pager = shadowOf(g).getNextStartedActivity();
		assertEquals(BigPicActivity.class.getName(), pager.getComponent().getClassName());
		BigPicActivity b = Robolectric.buildActivity(BigPicActivity.class, pager).setup().get();
		TextView title = (TextView) b.findViewById(R.id.header_title);
		assertEquals("3/5", title.getText().toString());
		ViewPager vp = (ViewPager) b.findViewById(R.id.pic_viewpager);
		assertEquals(5, vp.getAdapter().getCount());
		// Paging to index 4 updates the title to "5/5".
		vp.setCurrentItem(4);
		assertEquals("5/5", title.getText().toString());
		// Tapping a page opens the zoom screen with the picture passed as a serializable picfile
		// extra.
		vp.getChildAt(0).performClick();
		Intent zoom = shadowOf(b).getNextStartedActivity();
		assertEquals(SeeBigPicActivity.class.getName(), zoom.getComponent().getClassName());
		assertNotNull(zoom.getSerializableExtra("picfile"));
	}

	@Test
	public void aPictureZoomsOnDoubleTapAndPansWhenZoomed() throws Exception {
		Hosts.server();
		// The PicFile is fetched through ContentDB so the zoom screen gets the same object the app
		// would pass.
		PicFile still = new ContentDB(RuntimeEnvironment.getApplication()).findStagephotoPhotos("m101", 0, 10).data.stages.get(0);
		SeeBigPicActivity s = Robolectric.buildActivity(SeeBigPicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SeeBigPicActivity.class).putExtra("picfile", still)).setup().get();
		final ImageViewTouch v = (ImageViewTouch) s.findViewById(R.id.moviestar_see_big_pic_imageview);
		// Picasso's drawable class is not public, so the test matches it by simple name. That
		// drawable shows the image has replaced the placeholder.
		Hosts.waitFor(() -> v.getDrawable() != null && v.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
		// A double tap should zoom past 1.5×.
		doubleTap(v, 1000);
		assertTrue(v.getScale() > 1.5f);
		float x = translateX(v);
		long t = SystemClock.uptimeMillis() + 2000;
		// A drag from x=200 to x=100 while zoomed should move the image's X translation by -100,
		// within 1 pixel.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 200, 0));
		assertEquals(x - 100, translateX(v), 1);
		// A later double tap returns the scale to 1.
		doubleTap(v, 4000);
		assertEquals(1f, v.getScale(), 0.01f);
	}

	@Test
	public void castArrowOpensTheCastListAStarAndAStarsPhotosOpenThePager() throws Exception {
		MovieDetailActivity d = detail(new Intent().putExtra("cntid", "m103"));
		// The cast arrow appears only once the cast has loaded.
		Hosts.waitFor(() -> d.findViewById(R.id.hottv_moivedetail_actorsphoto_tri).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.hottv_moivedetail_actorsphoto_tri).performClick();
		MovieToStarListActivity m = Robolectric.buildActivity(MovieToStarListActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		ListView cast = (ListView) loaded(m.findViewById(R.id.tv_hot_recommend_listview));
		assertEquals(5, cast.getAdapter().getCount());
		// Cast row 4 opens star s09.
		cast.performItemClick(null, 4, 4);
		assertEquals("s09", shadowOf(m).getNextStartedActivity().getStringExtra("starid"));

		ActorsGridActivity a = Robolectric.buildActivity(ActorsGridActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActorsGridActivity.class).putExtra("starid", "s01")).setup().get();
		GridView photos = (GridView) loaded(a.findViewById(R.id.hottv_state_grid));
		assertEquals(5, photos.getAdapter().getCount());
		photos.performItemClick(null, 1, 1);
		Intent pager = shadowOf(a).getNextStartedActivity();
		assertEquals(BigPicActivity.class.getName(), pager.getComponent().getClassName());
		// The photo pager receives the clicked position, 1, as its index extra.
		assertEquals(1, pager.getIntExtra("index", -1));
	}

	@Test
	public void commentListShowsAllTheProgrammesComments() throws Exception {
		Hosts.server();
		CommentListActivity c = Robolectric.buildActivity(CommentListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
						.putExtra("eventNumber", 0).putExtra("cntid", "m101")).setup().get();
		ListView list = (ListView) loaded(c.findViewById(R.id.tv_hot_recommend_listview));
		assertEquals(4, list.getAdapter().getCount());
	}

	/**
	 * Two taps at the same point: each is 50 ms down to up, and the second down comes 100 ms after
	 * the first up, inside the platform's double-tap timeout. The after offset keeps each gesture
	 * clear of earlier events.
	 */
	private static void doubleTap(ImageViewTouch v, long after) {
		long t = SystemClock.uptimeMillis() + after;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, 160, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 120, 160, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 120, 160, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 120, 160, 0));
	}

	/**
	 * Reads the horizontal translation from the nine values of the image view's 3×3 matrix.
	 */
	private static float translateX(ImageViewTouch v) {
		float[] values = new float[9];
		v.getImageViewMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	/** 照调用方给的附加数据打开详情，等节目（有节目编号时还有播出时间）显示出来 */
	static MovieDetailActivity detail(Intent extras) throws Exception {
		Hosts.server();
		// Copies the caller's extras onto an explicit intent for MovieDetailActivity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class).putExtras(extras);
		final MovieDetailActivity a = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
		final boolean airings = extras.hasExtra("eventnumber");
		// The title must be filled. When an event number was given, the airings block must also be
		// visible before the page counts as loaded.
		Hosts.waitFor(() -> ((TextView) a.findViewById(R.id.header_title)).getText().length() > 0
				&& (!airings || a.findViewById(R.id.hottv_events_ll).getVisibility() == View.VISIBLE));
		return a;
	}

	/** 像搜索页那样找一条还没播完的节目 */
	static EventItem airing(String name) throws Exception {
		Hosts.server();
		// Takes the first event the search returns for the name.
		return new TVME(RuntimeEnvironment.getApplication()).searchNew("event", name, 0, 30).data.events.get(0);
	}

	/** 历史库在测试之间留着：看 since 之后有没有记下 id */
	public static boolean inHistory(Context c, String id, long since) throws Exception {
		// Entries are kept between tests, so only entries created at or after since count.
		for (History h : HistoryDao.getInstance(c).getHistoryCollects()) {
			if (id.equals(h.getType_id()) && h.getCreate_date() >= since) {
				return true;
			}
		}
		return false;
	}

	/** 启动首页，在侧滑菜单里点第 position 项 */
	public static AppMain openSection(int position) throws Exception {
		Hosts.server();
		// Idling after setup and after the click lets the menu and the chosen section's fragment
		// transaction finish.
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) main.findViewById(R.id.listView);
		menu.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** 横向网格把每一项并排摆在一行，行比屏宽，可以横向滚动 */
	public static void assertOneScrollingRow(GridView grid) {
		// Running the main looper for 100 ms lets layout and posted work finish before child
		// positions are measured.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Every item is a child view, so none was left out of the layout or recycled.
		assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
		// Every child shares the first child's top and starts at or after the previous child's
		// right edge, so all sit in one row.
		for (int i = 1; i < grid.getChildCount(); i++) {
			assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(i).getTop());
			assertTrue(grid.getChildAt(i).getLeft() >= grid.getChildAt(i - 1).getRight());
		}
		// The grid is wide enough for the whole row, and its grandparent can still scroll to the
		// right.
		assertTrue(grid.getChildAt(grid.getChildCount() - 1).getRight() <= grid.getWidth());
		assertTrue(((View) grid.getParent().getParent()).canScrollHorizontally(1));
	}

	/** 等列表装上适配器 */
	public static AdapterView<?> loaded(final Object view) throws Exception {
		// The cast to AdapterView throws if the view passed in is not one. The test waits until
		// the screen has attached an adapter.
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((AdapterView<?>) view).getAdapter() != null;
			}
		});
		return (AdapterView<?>) view;
	}
}
