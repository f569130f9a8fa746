/*
 * Shows the works of one star. setUp reads the star id, sets up the header and starts an HttpTask.
 * Its callbacks drive the page: onTaskStart shows a progress dialog, onTaskRunning loads the first
 * 30 works through ContentDB, and onFinished fills a RecommendAdapter. Tapping a row opens the
 * movie detail page with that work's cntid. A rejected result, or one without a list, shows a tip
 * with a retry button that repeats the same request.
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
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.api.bean.StarWorks;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.hottv.adapter.RecommendAdapter;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.ArrayList;

/**
 * 明星作品列表：列出明星("starid")的作品，点一行打开节目详情。
 */
@Header(headerRes = R.layout.header_menu_page, type = Title_Type.TITLE)
@Layout(R.layout.frag_hottv_recommendlist)
public class StarLikeListActivity extends BaseActivity implements HttpCallBack {

	/** 请求明星作品 */
	private static final int REQUEST_MSG_STARWORKS = 0;

	/**
	 * Created on the first request inside onTaskRunning and reused on retries.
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

	/** 明星ID */
	private String starid;

	private RecommendAdapter adapter;
	private ArrayList<Event> list = new ArrayList<Event>();

	@Override
	protected void setUp(Bundle savedInstanceState) {
		// This is null when the extra is missing; it is passed to findStarWorks as is.
		starid = getIntent().getStringExtra("starid");
		HeaderHelper.setTitle(this, "相关作品列表");
		HeaderHelper.initBack(this);
		getStarWorks();
	}

	/**
	 * 请求明星作品，也是出错提示里“重试”的动作
	 */
	private void getStarWorks() {
		HttpTask task = new HttpTask();
		// The request code comes back as requestCode in onTaskRunning and onFinished, which pick
		// their branch by it.
		task.request(this, REQUEST_MSG_STARWORKS);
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
		Content<StarWorks> result = null;
		if (requestCode == REQUEST_MSG_STARWORKS) {
			if (mContentDB == null) {
				mContentDB = new ContentDB(mContext);
			}
			// 第一页：从 0 开始，最多 30 部
			result = mContentDB.findStarWorks(starid, 0, 30);
		}
		return result;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		// APIFilter decides whether the content can be used; if it returns false, the retry tip is
		// shown instead.
		if (APIFilter.filter(mContext, content)) {
			if (requestCode == REQUEST_MSG_STARWORKS) {
				StarWorks works = (StarWorks) content.data;
				// Hidden first so that a successful retry clears an earlier error tip.
				tips.setVisibility(View.GONE);
				if (works != null) {
					// The list field is replaced by the server's list, so the empty list created
					// at startup is dropped once data arrives.
					list = works.data;
					// 没有列表时显示重试，空列表显示空的 ListView
					if (list != null) {
						adapter = new RecommendAdapter(this, list);
						tv_hot_recomment_listview.setAdapter(adapter);
						tv_hot_recomment_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// position indexes the adapter's rows; the work's cntid is the
								// only extra the detail page receives.
								Event movie = adapter.getItem(position);
								Intent i = new Intent(StarLikeListActivity.this, MovieDetailActivity.class);
								i.putExtra("cntid", movie.cntid);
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
		// setOnClickListener replaces any earlier listener, so after repeated failures a tap still
		// sends only one request.
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getStarWorks();
			}
		});
	}
}
