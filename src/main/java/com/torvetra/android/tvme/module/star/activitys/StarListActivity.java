/*
 * Lists the stars in one ranking. The ranking type comes from the "key" extra and the header title
 * from the "title" extra. The HttpTask callbacks drive the page: onTaskStart shows a progress
 * dialog, onTaskRunning queries ContentDB.findStarTopsByType, and onFinished fills a
 * SearchResultStar adapter. Tapping a row opens StarDetailActivity with the whole Star object as
 * the "star" extra. A rejected result, or one without a list, shows a tip whose button runs the
 * same request again.
 */
package com.torvetra.android.tvme.module.star.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.ContentDB;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.api.bean.StarList;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.search.adapter.SearchResultStar;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.ArrayList;

/**
 * 明星榜单列表：按榜单类型("key")列出明星，点一行打开明星详情。
 */
@Header(headerRes = R.layout.header_menu_page, type = Title_Type.TITLE)
@Layout(R.layout.frag_hottv_recommendlist)
public class StarListActivity extends BaseActivity implements HttpCallBack {

	/** 请求榜单明星 */
	private static final int REQUEST_MSG_STARLIST = 0;

	/**
	 * Built on the first request and kept for retries.
	 */
	private ContentDB mContentDB;

	@FindById(R.id.tv_hot_recommend_listview)
	private ListView tv_hot_recomment_listview;

	@FindById(R.id.tips)
	private View tips;
	@FindById(R.id.tips_context)
	private TextView tips_context;
	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;

	/** 榜单类型 */
	private String mKey;

	private SearchResultStar adapter;
	private ArrayList<Star> list = new ArrayList<Star>();

	@Override
	protected void setUp(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Either extra can be null; mKey is passed to the query as is.
		mKey = intent.getStringExtra("key");

		HeaderHelper.setTitle(this, title);
		HeaderHelper.initBack(this);
		getStars();
	}

	/**
	 * 请求榜单明星，也是出错提示里“重试”的动作
	 */
	private void getStars() {
		HttpTask task = new HttpTask();
		// The request code ties this request to the matching branches in onTaskRunning and
		// onFinished.
		task.request(this, REQUEST_MSG_STARLIST);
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
		Content<StarList> result = null;
		if (requestCode == REQUEST_MSG_STARLIST) {
			if (mContentDB == null) {
				mContentDB = new ContentDB(mContext);
			}
			result = mContentDB.findStarTopsByType(mKey);
		}
		return result;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		// Only content that passes APIFilter is read; otherwise the retry tip appears.
		if (APIFilter.filter(mContext, content)) {
			if (requestCode == REQUEST_MSG_STARLIST) {
				StarList starList = (StarList) content.data;
				// Hidden before the data is read, so a successful retry removes an earlier tip.
				tips.setVisibility(View.GONE);
				if (starList != null) {
					list = starList.data;
					// 没有列表时显示重试，空列表显示空的 ListView
					if (list != null) {
						adapter = new SearchResultStar(this, list);
						tv_hot_recomment_listview.setAdapter(adapter);
						tv_hot_recomment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Star star = adapter.getItem(position);
								Intent i = new Intent(StarListActivity.this, StarDetailActivity.class);
								// The Star object itself goes into the intent, so Star is a type
								// putExtra accepts.
								i.putExtra("star", star);
								startActivity(i);
							}
						});
					} else {
						tips();
					}
				}
			}
		} else {
			tips();
		}
	}

	/**
	 * 显示出错提示，“重试”重新请求
	 */
	private void tips() {
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		// Each call replaces the earlier click listener, so showing the tip again does not stack
		// retries.
		tips_try_agent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getStars();
			}
		});
	}
}
