/*
 * Shows the signed-in user's favourites fetched from the server and opens a movie's detail screen
 * when a row is tapped. Once the activity exists, the fragment sets the empty view and calls
 * loadData, which starts an HttpTask only when a user id is stored. The task calls back
 * onTaskStart to show a progress dialog, onTaskRunning to fetch the collect list through TVME, and
 * onFinished to fill or create the adapter or show the empty view. destroy cancels a task that has
 * not finished.
 */
package com.torvetra.android.tvme.module.favorites.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.TVME;
import com.torvetra.android.tvme.api.bean.Collect;
import com.torvetra.android.tvme.api.bean.CollectList;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.favorites.adapter.FavoriteAdapter;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseFramgment;

import java.util.ArrayList;

@Layout(R.layout.frag_favorites)
public class FavoritesFragment extends BaseFramgment implements HttpCallBack{
    @FindById(R.id.favorite_listview)
    private ListView favorite_listview;
    
    @FindById(R.id.list_empty)
    private View list_empty;
    
    /**
     * Passed to HttpTask and checked in onTaskRunning and onFinished to tell this request apart.
     */
    private static final int REQUEST_MSG_GET_FAVRITE_LIST = 1;
    private TVME tvme;
    private FavoriteAdapter adapter;
    private ArrayList<Collect> favoriteList;
    HttpTask mTask;
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before loading so the list shows list_empty whenever it has no adapter or no rows.
		favorite_listview.setEmptyView(list_empty);
		loadData(mContext);
		
	}

	public void loadData(Context context){
    	mContext = context;
        String uid = ShareTools.getUserId(mContext);
    	// With no stored user id, or an empty one, nothing is requested and the list stays on its
    	// empty view.
    	if(uid != null && !"".equals(uid)){
    		getDoFavoriteData();
    	}
    }
    
    @Override
    protected void destroy() {
    	if (mTask != null) {
			// Only an unfinished task is cancelled, but the reference is dropped in both cases.
			if (!mTask.isFinished) {
				mTask.cancel(true);
			}
			mTask = null;
		}
    }
	@Override
	public void onTaskStart() {
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		Content<CollectList> content = null;
		if(requestCode == REQUEST_MSG_GET_FAVRITE_LIST){
			if(tvme == null){
				// TVME is created on the first request and reused after that.
				tvme = new TVME(mContext);
			}
			// The user id is read again here, so the request uses whatever id is stored when the
			// task runs.
			String uid = ShareTools.getUserId(mContext);
			content = tvme.findCollect(uid);
		}
		return content;
	}

	@Override
	public void onCancelled() {
		
	}
	
	@Override
	public void onFinished(int requestCode, Content<?> content) {
		// Dismissed first so the dialog also closes when APIFilter rejects the content and the
		// method returns early.
		dismissProgressDialog();
		if (!APIFilter.filter(mContext, content)) {
			return;
		}
		// Leaves the views untouched once mDetach is set.
		if (mDetach) {
			return;
		}
		if (requestCode ==  REQUEST_MSG_GET_FAVRITE_LIST) {
			CollectList collect = (CollectList) content.data;
			if (collect != null) {
				favoriteList = collect.data;
				if (favoriteList != null && favoriteList.size() > 0) {
					// On a reload the existing adapter is emptied, refilled item by item,
					// reattached and given a new click listener.
					if (adapter != null) {
						adapter.clear();
						for(Collect c : favoriteList){
							 adapter.add(c);
						}
						 favorite_listview.setAdapter(adapter);
						 favorite_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                        @Override
		                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		                        	// arg2 is the tapped row's position and is used to read its
		                        	// Collect from the adapter.
		                        	Collect movie = adapter.getItem(arg2);
		                            Intent i = new Intent(mContext, MovieDetailActivity.class);
		                            // The event number of the tapped row goes to
		                            // MovieDetailActivity under the extra key eventnumber.
		                            i.putExtra("eventnumber", Integer.valueOf(movie.eventnumber));
		                            mContext.startActivity(i);
		                        }
		                    });
						 adapter.notifyDataSetChanged();
				         adapter.notifyDataSetInvalidated();
		                            
					} else {
						// On the first successful load the adapter is built directly from
						// favoriteList.
						adapter = new FavoriteAdapter(mContext,favoriteList);
		                 favorite_listview.setAdapter(adapter);
		                 favorite_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                        @Override
		                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		                        	Collect movie = adapter.getItem(arg2);
		                            Intent i = new Intent(mContext, MovieDetailActivity.class);
		                            i.putExtra("eventnumber", Integer.valueOf(movie.eventnumber));
		                            mContext.startActivity(i);
		                        }
		                    });
						}
					} else {
						// A null or empty list from the server shows the empty view instead of
						// rows.
						showEmptyView();
				}
			} else {
				showEmptyView();
			}
		}else{
			showEmptyView();
		}
	}

	private void showEmptyView() {
		list_empty.setVisibility(View.VISIBLE);
		// Tapping the empty view retries the load with the same context.
		list_empty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(mContext);
			}
		});
	}
	  
	private void getDoFavoriteData() {
		// Each call creates a new HttpTask and replaces mTask, so destroy only cancels the latest
		// one.
		mTask = new HttpTask();
		mTask.request(this, REQUEST_MSG_GET_FAVRITE_LIST);
	}

}
