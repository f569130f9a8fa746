/*
 * Loads the hot-movie ranking and shows it as a grid of new movies above a list of further rank
 * types. HttpTask drives the callbacks: onTaskStart shows a progress dialog, onTaskRunning reads
 * the RankModule for RankType.hot_movie from ContentDB, and onFinished dismisses the dialog and
 * fills both views. Clicking a grid cell opens MovieDetailActivity with the movie's cntid.
 * Clicking a list row opens RecommendListActivity with the rank's description and key. When the
 * content is unusable, tips() shows a retry button that runs getHotMovies again.
 */
package com.torvetra.android.tvme.module.moviemeg.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.common.utils.DeviceUtil;
import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.ContentDB;
import com.torvetra.android.tvme.api.RankType;
import com.torvetra.android.tvme.api.TVME;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.api.bean.RankModule;
import com.torvetra.android.tvme.api.bean.TopTypes;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.hottv.activitys.RecommendListActivity;
import com.torvetra.android.tvme.module.hottv.adapter.FlowGalleryAdapter;
import com.torvetra.android.tvme.module.hottv.adapter.TvProgramAdapter;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseFramgment;

import java.util.ArrayList;

/**
 * 电影相关的 模块
 */
@Layout(R.layout.frag_movie)
@SuppressLint("NewApi")
public class MovieFragment extends BaseFramgment implements HttpCallBack {

	/**
	 * Request code that onTaskRunning and onFinished both check, so each only acts on the
	 * hot-movie request.
	 */
	private static final int REQUEST_MSG_MOVIE = 0;
	/**
	 * Created on the first onTaskRunning call and reused by later retries.
	 */
	private ContentDB mContentDB;
	@FindById(R.id.common_gridLinear)
	private LinearLayout common_gridLinear;
	@FindById(R.id.grid)
	private GridView mGrid;
	@FindById(R.id.movie_listview)
	private ListView listView;

	TVME mEpg;

	@FindById(R.id.tips)
	private View tips;
	@FindById(R.id.tips_context)
	private TextView tips_context;
	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;

	private ArrayList<Event> galleryList = new ArrayList<>();
	private ArrayList<TopTypes.TopType> rankList = new ArrayList<>();

	private FlowGalleryAdapter galleryAdapter;

	private TvProgramAdapter listviewAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// StrictMode exists only after API 10; permitAll stops it from flagging disk or network
		// work done on this thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		getHotMovies();
	}

	private void getHotMovies() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_MOVIE);
	}

	@Override
	protected void destroy() {
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		// Nothing else happens unless APIFilter.filter accepts the content; in that case the only
		// visible effect is the dismissed dialog.
		if (APIFilter.filter(mContext, content)) {
			// Returns once the fragment is marked detached, so no view or context is used after
			// that.
			if (mDetach)
				return;
			if (requestCode == REQUEST_MSG_MOVIE) {
				RankModule rankModule = (RankModule) content.data;
				if (rankModule != null) {
					// The retry tip shows only when both lists are null; a module that carries
					// either list goes on to fill the views.
					if (rankModule.movies == null && rankModule.ranks == null) {
						tips();
					} else {
						// Hides a tip left over from an earlier failed attempt.
						tips.setVisibility(View.GONE);
						galleryList = rankModule.movies;
						// 影院新片
						galleryAdapter = new FlowGalleryAdapter(mContext, galleryList);
						mGrid.setAdapter(galleryAdapter);
						// 调整布局
						if (null != galleryList) {
							// Sizes the grid from the movie count; when movies is null this step
							// is skipped and no click listener is set.
							DeviceUtil.setUpGrid(getResources(), R.dimen.grid_top, 1, galleryList.size(), common_gridLinear, mGrid);
							// 点击某个影片
							mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Reads the galleryAdapter field at click time, so a click
									// always uses the adapter from the latest load.
									Event movie = galleryAdapter.getItem(position);
									Intent i = new Intent(mContext, MovieDetailActivity.class);
									i.putExtra("cntid", movie.cntid);
									mContext.startActivity(i);
								}
	
							});
						}
						// 更多榜单
						rankList = rankModule.ranks;
						// A new adapter is built on each load, replacing the previous list
						// contents.
						listviewAdapter = new TvProgramAdapter(mContext, rankList);
						listView.setAdapter(listviewAdapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								TopTypes.TopType toptype = listviewAdapter.getItem(position);
								Intent i = new Intent(mContext, RecommendListActivity.class);
								i.putExtra("title", toptype.description);
								i.putExtra("key", toptype.top);
								mContext.startActivity(i);
							}
	
						});
					}
				} else
					Messager.showToast(mContext, content.responsecode + "", Toast.LENGTH_LONG);
			} else
				tips();
		}
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		if (requestCode == REQUEST_MSG_MOVIE) {
			if(mContentDB==null){
				mContentDB = new ContentDB(mContext);
			}
			// Supplies the ranking that onFinished later casts to RankModule.
			return mContentDB.getModlueRank(RankType.hot_movie);
		}
		// Any other request code yields null content.
		return null;
	}

	@Override
	public void onTaskStart() {
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}

	/**
	 * Each call installs a new click listener on the retry button; a click starts a fresh HttpTask
	 * through getHotMovies.
	 */
	private void tips() {
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getHotMovies();
			}
		});
	}
}
