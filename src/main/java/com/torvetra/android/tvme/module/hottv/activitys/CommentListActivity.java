/*
 * Loads and lists the comments for the content id in the "cntid" extra and the event number in the
 * "eventNumber" extra. setUp starts an HttpTask with this activity as its callback, and
 * onTaskStart shows a progress dialog. onTaskRunning queries ContentDB. onFinished dismisses the
 * dialog and either installs a TVCommentAdapter or shows the tips panel, whose retry button runs
 * the same request again.
 */
package com.torvetra.android.tvme.module.hottv.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.ContentDB;
import com.torvetra.android.tvme.api.bean.Comments;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.hottv.adapter.TVCommentAdapter;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.ArrayList;

@Header(
		headerRes = R.layout.header_menu_user,
		type = Title_Type.TITLE)
@Layout(
		R.layout.frag_hottv_recommendlist)
public class CommentListActivity extends BaseActivity implements HttpCallBack {

	/**
	 * This is the only request code handled: other codes get null from onTaskRunning and, if
	 * APIFilter accepts the response, a toast in onFinished.
	 */
	private final static int REQUEST_MSG_COMMENTS = 0;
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
	
	TVCommentAdapter adapter;
	private ArrayList<Comments.Comment> list = new ArrayList<Comments.Comment>();
	
	private String cntid; 
	/**
	 * Defaults to 0 when the extra is absent.
	 */
	private int eventNumber;
	@Override
	protected void setUp(Bundle savedInstanceState) {
		
		Intent intent = getIntent();
		eventNumber = intent.getIntExtra("eventNumber",0);
		cntid = intent.getStringExtra("cntid");
		HeaderHelper.setTitle(this, "评论列表");
		HeaderHelper.initBack(this);
		getComments();
		
	}
	
	/**
	 * Also the retry action from the tips button.
	 */
	private void getComments() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_COMMENTS);
	}

	@Override
	protected void destory() {
		
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		Content<Comments> result = null;
		if (requestCode == REQUEST_MSG_COMMENTS) {
			if (mContentDB == null) {
				// Created on the first request and reused by retries.
				mContentDB = new ContentDB(mContext);
			}
			// The event number is sent as text, so 3 becomes "3"; the last two arguments are fixed
			// at 0 and 80.
			result = mContentDB.findComments(cntid,String.valueOf(eventNumber),0,80);
		}
		return result;
	}
	
	@Override
	public void onCancelled() {
		
	}
	
	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		// A response that APIFilter rejects shows the retry panel.
		if(APIFilter.filter(mContext, content))
		{
			if (requestCode == REQUEST_MSG_COMMENTS) {
				Comments comments = (Comments) content.data;
				// Hidden first so a retry that succeeds clears an earlier error panel.
				tips.setVisibility(View.GONE);
				// When comments is null, neither the panel nor the list changes.
				if(comments != null)
				{
					list = comments.comments;
					// An empty list is still installed, which gives an empty ListView instead of
					// the retry panel.
					if(list != null)
					{
						tips.setVisibility(View.GONE);
						adapter = new TVCommentAdapter(mContext,list);
						tv_hot_recomment_listview.setAdapter(adapter);
					}
					else
					{
						tips();
					}
				}
			}
			else {
				Messager.showToast(mContext, String.valueOf(content.responsecode),Toast.LENGTH_LONG);
			}
		}
		else
		{
			tips();
		}
	}
	
	/**
	 * Shows the panel and links its retry button to getComments; setOnClickListener replaces any
	 * earlier listener.
	 */
	private void tips(){
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getComments();
			}
		});
	}

	@Override
	public void onTaskStart() {
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}

}
