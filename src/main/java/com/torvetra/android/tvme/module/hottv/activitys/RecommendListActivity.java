/*
 * Lists the items returned for the "key" extra under the header title from the "title" extra, and
 * opens MovieDetailActivity for a tapped item. setUp starts an HttpTask with this activity as its
 * HttpCallBack, and onTaskStart shows a progress dialog. onTaskRunning asks ContentDB for the list
 * by type. onFinished dismisses the dialog and either installs a RecommendAdapter or shows the
 * retry panel, whose button sends the same request again.
 */
package com.torvetra.android.tvme.module.hottv.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.ContentDB;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.api.bean.MovieList;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.hottv.adapter.RecommendAdapter;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.ArrayList;

@Header(
		headerRes = R.layout.header_menu_page,
		type = Title_Type.TITLE)
@Layout(
		R.layout.frag_hottv_recommendlist)
public class RecommendListActivity extends BaseActivity implements HttpCallBack {

	/**
	 * This is the only request code handled; onTaskRunning returns null for any other code.
	 */
	private final static int REQUEST_MSG_RECOMMEND = 0;
	/** Content Database */
	private ContentDB mContentDB;
	
	@FindById(R.id.tv_hot_recommend_listview)
	private ListView tv_hot_recomment_listview;
	
	@FindById(R.id.tips)
	private View tips;
	@FindById(R.id.tips_context)
	private TextView tips_context;
	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;
	
	/**
	 * The query key from the intent, passed to findTopsByType as read, even when null.
	 */
	private String mKey;
	
	private RecommendAdapter adapter;
	private ArrayList<Event> list = new ArrayList<Event>();
	
	@Override
	protected void setUp(Bundle savedInstanceState) {
		
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		mKey = intent.getStringExtra("key");
		
		HeaderHelper.setTitle(this, title);
		HeaderHelper.initBack(this);
		getRecommendMovies();
		
	}
	
	private void getRecommendMovies() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_RECOMMEND);
	}

	@Override
	protected void destory() {
		
	}

	@Override
	public void onTaskStart() {
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		Content<MovieList> result = null;
		if (requestCode == REQUEST_MSG_RECOMMEND) {
			if (mContentDB == null) {
				// Created once and reused by later retries.
				mContentDB = new ContentDB(mContext);
			}
			result = mContentDB.findTopsByType(mKey);
		}
		return result;
	}
	
	@Override
	public void onCancelled() {
		
	}
	
	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		// Any response that APIFilter rejects shows the retry panel.
		if(APIFilter.filter(mContext, content))
		{
			if (requestCode == REQUEST_MSG_RECOMMEND) {
				// The payload is cast to MovieList, whose data field holds the Event entries shown
				// in the list.
				MovieList movielist = (MovieList) content.data;
				// Hidden first so a successful retry removes an earlier error panel.
				tips.setVisibility(View.GONE);
				// Null data shows the retry tips, as a null event list does.
				if(movielist != null)
				{
					list = movielist.data;
					// An empty list still gets an adapter, which leaves the list empty instead of
					// showing the tips.
					if(list != null)
					{
						tips.setVisibility(View.GONE);
						// The click listener below looks up items through this field at tap time.
						adapter = new RecommendAdapter(this,list);
						tv_hot_recomment_listview.setAdapter(adapter);
						tv_hot_recomment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								
								// Only the tapped item's cntid goes into the intent.
								Event movie = adapter.getItem(position);
								Intent i = new Intent(RecommendListActivity.this,MovieDetailActivity.class);
								i.putExtra("cntid", movie.cntid);
								startActivity(i);
							}
						});
					}
					else
					{
						tips();
					}
				}
				else
				{
					tips();
				}
			}
			else {
				// Reached only when APIFilter accepts the response but the request code is not the
				// known one; the toast shows the response code as text.
				Messager.showToast(mContext, String.valueOf(content.responsecode),Toast.LENGTH_LONG);
			}
		}
		else
		{
			tips();
		}
	}
	
	/**
	 * Shows the panel and its retry button; setOnClickListener replaces any earlier listener, so
	 * repeated failures still leave one retry action.
	 */
	private void tips(){
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getRecommendMovies();
			}
		});
	}

}
