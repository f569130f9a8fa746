package com.torvetra.android.tvme.hottv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.torvetra.android.tvme.Hosts;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.hottv.activitys.RecommendListActivity;
import com.torvetra.android.tvme.module.hottv.fragments.HotTVFragment;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.moviemeg.fragments.MovieFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** 热播电视、电影、节目详情及其剧照、演员、评论 */
@RunWith(RobolectricTestRunner.class)
public class HotTvTest {

	@Test
	public void hotTvMenuShowsTheHotSeriesAndItsRankings() throws Exception {
		AppMain main = openSection(2);
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(HotTVFragment.class, f.getClass());
		GridView grid = (GridView) loaded(f.getView().findViewById(R.id.grid));
		assertEquals(6, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("m201", detail.getStringExtra("cntid"));

		ListView ranks = (ListView) f.getView().findViewById(R.id.hottv_listview);
		assertEquals(2, ranks.getAdapter().getCount());
		ranks.performItemClick(null, 1, 1);
		Intent rank = shadowOf(main).getNextStartedActivity();
		assertEquals(RecommendListActivity.class.getName(), rank.getComponent().getClassName());
		assertEquals("新剧榜", rank.getStringExtra("title"));
		assertEquals("TVSeriesNewList", rank.getStringExtra("key"));

		RecommendListActivity list = Robolectric.buildActivity(RecommendListActivity.class, rank).setup().get();
		ListView movies = (ListView) loaded(list.findViewById(R.id.tv_hot_recommend_listview));
		assertEquals(3, movies.getAdapter().getCount());
		movies.performItemClick(null, 0, 0);
		assertEquals("m206", shadowOf(list).getNextStartedActivity().getStringExtra("cntid"));
	}

	@Test
	public void movieMenuShowsTheHotMoviesAndTheirRankings() throws Exception {
		AppMain main = openSection(3);
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals(MovieFragment.class, f.getClass());
		GridView grid = (GridView) loaded(f.getView().findViewById(R.id.grid));
		assertEquals(6, grid.getAdapter().getCount());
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

	/** 启动首页，在侧滑菜单里点第 position 项 */
	static AppMain openSection(int position) throws Exception {
		Hosts.server();
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView menu = (ListView) main.findViewById(R.id.listView);
		menu.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** 等列表装上适配器 */
	static AdapterView<?> loaded(final Object view) throws Exception {
		Hosts.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((AdapterView<?>) view).getAdapter() != null;
			}
		});
		return (AdapterView<?>) view;
	}
}
