/*
 * Loads the hot-star rank module and fills a grid of stars and a list of ranking categories from
 * it. getHotStars starts an HttpTask with this fragment as its callback. onTaskStart shows a
 * progress dialog, onTaskRunning reads the module through a lazily built ContentDB, and onFinished
 * dismisses the dialog and binds both adapters and their click handlers. When the result is
 * rejected, the fragment has mDetach set, or both lists are null, tips() shows a retry button that
 * runs getHotStars again.
 */
package com.torvetra.android.tvme.module.star.fragments;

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
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.RankModule;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.api.bean.TopTypes;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.hottv.adapter.TvProgramAdapter;
import com.torvetra.android.tvme.module.search.adapter.SearchResultStar;
import com.torvetra.android.tvme.module.star.activitys.PhotoCollectionActivity;
import com.torvetra.android.tvme.module.star.activitys.StarDetailActivity;
import com.torvetra.android.tvme.module.star.activitys.StarListActivity;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseFramgment;

import java.util.ArrayList;

@Layout(R.layout.frag_star)
@SuppressLint("NewApi")
public class StarFragment extends BaseFramgment implements HttpCallBack {
	/**
	 * Request code passed to HttpTask; onTaskRunning and onFinished both switch on it, so all
	 * three places must use the same value.
	 */
	private static final int REQUEST_MSG_STAR = 0;
	private SearchResultStar galleryAdapter;
	private ContentDB mContentDB;
	private TvProgramAdapter listviewAdapter;
	private ArrayList<Star> galleryList = new ArrayList<Star>();
	private ArrayList<TopTypes.TopType> rankList = new ArrayList<TopTypes.TopType>();
	@FindById(R.id.grid)
	private GridView mGrid;
	@FindById(R.id.star_listview)
	private ListView listView;
	@FindById(R.id.common_gridLinear)
	private LinearLayout common_gridLinear;
	@FindById(R.id.tips)
	private View tips;
	@FindById(R.id.tips_context)
	private TextView tips_context;
	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;
	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On API levels above 10 the thread policy is set to permit everything, so StrictMode
		// reports no disk or network access made on this thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		getHotStars();
	}

	@Override
	protected void destroy() {
	}
	private void getHotStars() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_STAR);
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onFinished(int requestCode,  Content<?> content) {
		dismissProgressDialog();
		// A rejected result or a set mDetach shows the retry tips instead of binding any adapter.
		if (!APIFilter.filter(mContext, content) || mDetach) {
			tips();
			return;
		}
		if (requestCode == REQUEST_MSG_STAR) {
			// The cast relies on REQUEST_MSG_STAR content carrying a RankModule.
			RankModule rankModule = (RankModule) content.data;
			if (null != rankModule) {
				// Only both lists being null counts as empty. If just one is null, the other still
				// binds and the null one is handed to its adapter as is.
				if(rankModule.stars==null && rankModule.ranks==null){
					tips();
					return;
				}else{
					tips.setVisibility(View.GONE);
				}
				galleryList = rankModule.stars;
				galleryAdapter = new SearchResultStar(mContext, galleryList);
				mGrid.setAdapter(galleryAdapter);
				// The grid is sized by DeviceUtil.setUpGrid only when there is at least one star;
				// an empty or null list leaves the layout untouched.
				if (galleryList != null&&!galleryList.isEmpty()) {
					DeviceUtil.setUpGrid(getResources(), R.dimen.grid_top, 1, galleryList.size(), 
							common_gridLinear, mGrid);
				}
				mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Reads from the adapter bound in this call, so a click always maps to the
						// list that was shown.
						Star star = galleryAdapter.getItem(position);
						Intent i  = new Intent(mContext,StarDetailActivity.class);
						i.putExtra("star", star);
						mContext.startActivity(i);
					}
				});
				rankList = rankModule.ranks;
				listviewAdapter = new TvProgramAdapter(mContext, rankList);
				listView.setAdapter(listviewAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// the second entry opens the photo collection, the others a star ranking list
						if (1 == position) {
							Intent i = new Intent(mContext, PhotoCollectionActivity.class);
							mContext.startActivity(i);
						}else{
							// Every other position, including 0, opens StarListActivity with the
							// entry's description as "title" and its top value as "key".
							TopTypes.TopType toptype = listviewAdapter.getItem(position);
							Intent i = new Intent(mContext,StarListActivity.class);
							i.putExtra("title", toptype.description);
							i.putExtra("key", toptype.top);
							mContext.startActivity(i);
						}
					}
				});
			} else {
				// A null module shows the response code as a long toast and leaves the previous
				// views as they were.
				Messager.showToast(mContext, content.responsecode + "",Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public Content<?> onTaskRunning(int requestCode){
		switch (requestCode) {
		case REQUEST_MSG_STAR:
			// Built on first use and kept, so retries reuse the same ContentDB.
			if (mContentDB == null)
				mContentDB = new ContentDB(mContext);
			return mContentDB.getModlueRank(RankType.hot_star);
		}
		// Any other request code yields null content.
		return null;
	}

	@Override
	public void onTaskStart() {
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}
	/**
	 * Each call sets a fresh click listener on the retry button, replacing the previous one, so
	 * repeated failures never stack listeners.
	 */
	private void tips() {
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getHotStars();
			}
		});
	}
}
