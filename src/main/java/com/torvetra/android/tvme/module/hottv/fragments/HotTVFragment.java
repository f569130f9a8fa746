/*
 * Loads the hot TV series ranking through HttpTask and shows it in two views. Movies go in a grid
 * whose items open MovieDetailActivity, and rank categories go in a list whose items open
 * RecommendListActivity. The fragment is its own HttpCallBack: onTaskStart shows a progress
 * dialog, onTaskRunning reads the ranking from ContentDB, and onFinished binds the result or shows
 * a retry panel. The retry button calls getHotMovies again, so a retry repeats the whole load.
 */
package com.torvetra.android.tvme.module.hottv.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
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

@Layout(R.layout.frag_hottv)
@SuppressLint("NewApi")
public class HotTVFragment extends BaseFramgment implements HttpCallBack {
	@FindById(R.id.hottv_listview)
	private ListView listView;
	@FindById(R.id.grid)
	private GridView mGrid;
	@FindById(R.id.tips)
	private View tips;
	@FindById(R.id.tips_context)
	private TextView tips_context;
	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;
	@FindById(R.id.common_gridLinear)
	private LinearLayout common_gridLinear;
	/**
	 * Request code handed to HttpTask and checked in onTaskRunning and onFinished to recognise
	 * this load.
	 */
	private static final int REQUEST_MSG_HOTTV = 0;
	private ArrayList<Event> galleryList = new ArrayList<Event>();
	private TvProgramAdapter listviewAdapter;
	private FlowGalleryAdapter galleryAdapter;
	private ArrayList<TopTypes.TopType> rankList = new ArrayList<TopTypes.TopType>();
	private ContentDB mContentDB;

	

	@Override
	@SuppressLint("NewApi")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On API levels above 10, permitAll relaxes the StrictMode thread policy for the calling
		// thread, so disk or network work on it is not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		getHotMovies();
	}

	/**
	 * Each call builds a new HttpTask, both on creation and on every retry.
	 */
	private void getHotMovies() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_HOTTV);
	}

	@Override
	protected void destroy() {
	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		// The dialog is closed before the filter check, so it also closes when the result is
		// rejected or the fragment has detached.
		dismissProgressDialog();
		// Views are touched only when APIFilter accepts the content and mDetach is false.
		if (APIFilter.filter(mContext, content) && !mDetach) {
			tips.setVisibility(View.GONE);
			if (requestCode == REQUEST_MSG_HOTTV) {
				RankModule rankModule = (RankModule) content.data;
				if (rankModule != null) {
					// The empty state is used only when both lists are null; one non-null list is
					// enough to render.
					if (rankModule.movies == null
							&& rankModule.ranks == null) {
						tips();
					} else {
						tips.setVisibility(View.GONE);
						galleryList = rankModule.movies;
						Log.e("test", galleryList == null ? "galleryList=null" : galleryList.size()+"");
						// The grid adapter is set even when movies is null, but grid sizing and
						// the click listener are attached only when the list exists.
						galleryAdapter = new FlowGalleryAdapter(mContext,
								galleryList);
						mGrid.setAdapter(galleryAdapter);

						if (galleryList != null) {
							DeviceUtil
									.setUpGrid(getResources(),
											R.dimen.grid_top, 1,
											galleryList.size(),
											common_gridLinear, mGrid);
							mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The clicked position is resolved through the adapter, and
									// the event's cntid is passed under the "cntid" extra.
									Event movie = galleryAdapter
											.getItem(position);
									Intent i = new Intent(getActivity(),
											MovieDetailActivity.class);
									i.putExtra("cntid", movie.cntid);
									getActivity().startActivity(i);
								}
							});
						}

						// ranks can still be null here when only movies came back; it is handed to
						// TvProgramAdapter as is.
						rankList = rankModule.ranks;
						listviewAdapter = new TvProgramAdapter(mContext,
								rankList);
						listView.setAdapter(listviewAdapter);

						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								TopTypes.TopType toptype = listviewAdapter
										.getItem(position);
								Intent i = new Intent(mContext,
										RecommendListActivity.class);
								// The category description travels as "title" and its top value as
								// "key".
								i.putExtra("title", toptype.description);
								i.putExtra("key", toptype.top);
								mContext.startActivity(i);
							}

						});
					}
				} else {
					// A null RankModule shows the raw response code in a long toast instead of the
					// retry panel.
					Messager.showToast(mContext,
							content.responsecode + "", Toast.LENGTH_LONG);
				}
			} else {
				// Any request code other than REQUEST_MSG_HOTTV falls back to the retry panel.
				tips();
			}
		}
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		if (requestCode == REQUEST_MSG_HOTTV) {
			// ContentDB is created lazily on the first run and reused by later retries.
			if(mContentDB == null){
				mContentDB = new ContentDB(mContext);
			}
			return mContentDB.getModlueRank(RankType.hot_tvseries);
		}
		// Unknown request codes yield no content.
		return null;
	}

	@Override
	public void onTaskStart() {
		// Paired with dismissProgressDialog at the start of onFinished.
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}

	private void tips() {
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		// Each call installs a fresh listener that replaces the previous one, so repeated failures
		// do not stack handlers.
		tips_try_agent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getHotMovies();
			}
		});
	}

}
