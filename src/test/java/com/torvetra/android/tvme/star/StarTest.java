/*
 * Tests the star section against the stub server, reusing HotTvTest's helpers to open a home menu
 * section, wait for a list to load, check single-row scrolling, and look up history. After each
 * click the test reads the intent the activity queued; where the next screen matters, it builds
 * that screen from the same intent. The empty-ranking test runs a second stub server on an edited
 * copy of the data file and routes the app to it. Its finally block routes back to the main server
 * and starts a new ContentDB session, so cached empty answers do not reach later tests.
 * starDetail() returns only after the header title has filled.
 */
package com.torvetra.android.tvme.star;

import static com.torvetra.android.tvme.hottv.HotTvTest.assertOneScrollingRow;
import static com.torvetra.android.tvme.hottv.HotTvTest.inHistory;
import static com.torvetra.android.tvme.hottv.HotTvTest.loaded;
import static com.torvetra.android.tvme.hottv.HotTvTest.openSection;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.db.DbManager;
import com.torvetra.android.tvme.api.ContentDB;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.module.hottv.activitys.ActorsGridActivity;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.star.activitys.PhotoCollectionActivity;
import com.torvetra.android.tvme.module.star.activitys.StarDetailActivity;
import com.torvetra.android.tvme.module.star.activitys.StarLikeListActivity;
import com.torvetra.android.tvme.module.star.activitys.StarListActivity;
import com.torvetra.android.tvme.module.star.fragments.StarFragment;
import com.torvetra.android.tvme.module.star.view.ImageRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.server.StubServer;

/** 明星：明星栏目、榜单、照片墙、明星详情与作品 */
@RunWith(RobolectricTestRunner.class)
public class StarTest {

	@Test
	public void starMenuShowsTheGalleryAndRankingsAndARankingListsItsStars() throws Exception {
		// Menu index 4 must land on StarFragment, as asserted next.
		AppMain main = openSection(4);
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(StarFragment.class, f.getClass());
		GridView grid = (GridView) loaded(f.getView().findViewById(R.id.grid));
		assertEquals(8, grid.getAdapter().getCount());
		assertOneScrollingRow(grid);
		// Every cell on screen must show its star's full name inside its width.
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertNameShown(grid.getChildAt(i), ((Star) grid.getAdapter().getItem(i)).name);
		}
		// The gallery's first star must be s03, carried as a serialized Star extra.
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(StarDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("s03", ((Star) detail.getSerializableExtra("star")).starid);

		ListView ranks = (ListView) f.getView().findViewById(R.id.star_listview);
		assertEquals(3, ranks.getAdapter().getCount());
		// Ranking row 1 opens the photo wall; row 2 opens a star list keyed DirectorsTopList.
		ranks.performItemClick(null, 1, 1);
		assertEquals(PhotoCollectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		ranks.performItemClick(null, 2, 2);
		Intent rank = shadowOf(main).getNextStartedActivity();
		assertEquals(StarListActivity.class.getName(), rank.getComponent().getClassName());
		assertEquals("DirectorsTopList", rank.getStringExtra("key"));

		// Built from the queued intent, so the key and title extras reach the list.
		StarListActivity list = Robolectric.buildActivity(StarListActivity.class, rank).setup().get();
		assertEquals("导演榜", ((TextView) list.findViewById(R.id.header_title)).getText().toString());
		ListView stars = (ListView) loaded(list.findViewById(R.id.tv_hot_recommend_listview));
		assertEquals(2, stars.getAdapter().getCount());
		stars.performItemClick(null, 1, 1);
		// Row 1 of the directors list is s10.
		assertEquals("s10", ((Star) shadowOf(list).getNextStartedActivity().getSerializableExtra("star")).starid);
	}

	@Test
	public void photoWallShowsEachStarsPhotosAndAPhotoOpensTheStar() throws Exception {
		Hosts.server();
		final PhotoCollectionActivity p = Robolectric.buildActivity(PhotoCollectionActivity.class).setup().get();
		final ViewGroup wall = (ViewGroup) p.findViewById(R.id.main_layout);
		Hosts.waitFor(() -> wall.getChildCount() > 0);
		// 16 rows are expected once any row has appeared.
		assertEquals(2 * 8, wall.getChildCount());
		((ImageRow) wall.getChildAt(3)).row_image0.performClick();
		Intent star = shadowOf(p).getNextStartedActivity();
		assertEquals(StarDetailActivity.class.getName(), star.getComponent().getClassName());
		assertEquals("s02", ((Star) star.getSerializableExtra("star")).starid);
	}

	@Test
	public void starDetailShowsTheStarPhotosWorksShareAndKeepsAHistoryEntry() throws Exception {
		Hosts.server();
		// Element 1 of the gallery's ranking is passed as a whole Star, so the detail screen
		// starts from an object rather than an id; it is 林晓雨 (s01).
		Star fromGallery = new ContentDB(RuntimeEnvironment.getApplication()).findStarTopsByType("YuleCelebritiesTopList").data.data.get(1);
		// Taken before opening, so the history entry can be required to be no older than this
		// moment.
		long start = System.currentTimeMillis();
		StarDetailActivity a = starDetail(new Intent().putExtra("star", fromGallery));
		assertEquals("林晓雨", ((TextView) a.findViewById(R.id.star_stardetail_name)).getText().toString());
		// The photo triangle is visible here, but INVISIBLE for a star given only by id.
		assertEquals(View.VISIBLE, a.findViewById(R.id.star_moivedetail_actorsphoto_tri).getVisibility());
		a.findViewById(R.id.star_moivedetail_actorsphoto_image2).performClick();
		Intent photos = shadowOf(a).getNextStartedActivity();
		assertEquals(ActorsGridActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("s01", photos.getStringExtra("starid"));
		// Three works are listed inline; star_like_more opens the full list.
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.star_commentlistview)).getChildCount());
		a.findViewById(R.id.star_like_more).performClick();
		Intent works = shadowOf(a).getNextStartedActivity();
		assertEquals(StarLikeListActivity.class.getName(), works.getComponent().getClassName());
		assertEquals("s01", works.getStringExtra("starid"));
		a.findViewById(R.id.header_right1).performClick();
		// The share button opens the share panel.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(inHistory(a, "s01", start));

		StarLikeListActivity list = Robolectric.buildActivity(StarLikeListActivity.class, works).setup().get();
		ListView movies = (ListView) loaded(list.findViewById(R.id.tv_hot_recommend_listview));
		assertEquals(3, movies.getAdapter().getCount());
		movies.performItemClick(null, 1, 1);
		Intent movie = shadowOf(list).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), movie.getComponent().getClassName());
		assertEquals("m106", movie.getStringExtra("cntid"));
	}

	@Test
	public void aStarGivenByIdOnlyLoadsAndItsPhotosUseThatId() throws Exception {
		// Only the id is passed; the name shown comes from the server's answer.
		StarDetailActivity a = starDetail(new Intent().putExtra("starid", "s02"));
		assertEquals("陈默", ((TextView) a.findViewById(R.id.header_title)).getText().toString());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.star_moivedetail_actorsphoto_tri).getVisibility());
		a.findViewById(R.id.star_moivedetail_actorsphoto_image1).performClick();
		assertEquals("s02", shadowOf(a).getNextStartedActivity().getStringExtra("starid"));
	}

	@Test
	public void anEmptyRankingShowsAnEmptyListWithoutTheRetryTips() throws Exception {
		Hosts.server();
		// The data file is read relative to the working directory, so the test must run from the
		// project root.
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		// Both rankings the star screens read are replaced with empty arrays.
		data.getAsJsonObject("tops").add("YuleCelebritiesTopList", new JsonArray());
		data.getAsJsonObject("tops").add("DirectorsTopList", new JsonArray());
		File file = File.createTempFile("empty-ranking", ".json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		// The property points the new server at the edited file, and it is cleared right after
		// start so later servers read the default data.
		System.setProperty("tvme.stub.data", file.getPath());
		// Port 0 lets the system choose a free port, which port() reads back.
		StubServer empty = StubServer.start(0);
		System.clearProperty("tvme.stub.data");
		// App requests now go to the empty server until finally switches them back.
		StubServer.useAsProxy(empty.port());
		// 清掉其他测试当天缓存的榜单
		DbManager.truncate();
		try {
			AppMain main = openSection(4);
			Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			GridView grid = (GridView) loaded(f.getView().findViewById(R.id.grid));
			// An empty gallery still lists the three ranking rows.
			assertEquals(0, grid.getAdapter().getCount());
			assertEquals(3, ((ListView) f.getView().findViewById(R.id.star_listview)).getAdapter().getCount());
			// tips stays hidden when a ranking is empty, so an empty answer is not shown as a
			// failure.
			assertEquals(View.GONE, f.getView().findViewById(R.id.tips).getVisibility());

			StarListActivity list = Robolectric.buildActivity(StarListActivity.class,
					new Intent(main, StarListActivity.class).putExtra("title", "导演榜").putExtra("key", "DirectorsTopList")).setup().get();
			ListView stars = (ListView) loaded(list.findViewById(R.id.tv_hot_recommend_listview));
			assertEquals(0, stars.getAdapter().getCount());
			assertEquals(View.GONE, list.findViewById(R.id.tips).getVisibility());
		} finally {
			// Stops the empty server, and routes requests back to the main stub server before the
			// new session is opened.
			empty.stop();
			StubServer.useAsProxy(Hosts.server().port());
			// 应用按当天、地址和参数（含会话）缓存答复：换个会话，别让空榜单留给后面的测试
			new ContentDB(RuntimeEnvironment.getApplication()).init(RuntimeEnvironment.getApplication());
			// Removes the edited copy of the data file.
			file.delete();
		}
	}

	/** 照调用方给的附加数据打开明星详情，等明星显示出来 */
	private static StarDetailActivity starDetail(Intent extras) throws Exception {
		Hosts.server();
		final StarDetailActivity a = Robolectric.buildActivity(StarDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StarDetailActivity.class).putExtras(extras)).setup().get();
		// A non-empty header title means the star has loaded.
		Hosts.waitFor(() -> ((TextView) a.findViewById(R.id.header_title)).getText().length() > 0);
		return a;
	}

	/** 明星的一格（search_item）放得下整个名字：每个汉字约一个字号宽 */
	public static void assertNameShown(View cell, String name) {
		TextView title = (TextView) cell.findViewById(R.id.search_item_title);
		assertEquals(name, title.getText().toString());
		// Each character is taken as about one text size wide; for example, 3 characters at a 40
		// px text size need at least 120 px between the paddings.
		assertTrue(title.getTextSize() * name.length() <= title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight());
	}
}
