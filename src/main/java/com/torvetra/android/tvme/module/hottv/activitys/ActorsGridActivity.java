/*
 * Shows a grid of photos for the star whose id arrives in the "starid" extra, and opens a
 * full-screen pager when a photo is tapped. setUp reads the extras and starts an HttpTask with
 * this activity as its HttpCallBack. onTaskStart shows a progress dialog and onTaskRunning asks
 * ContentDB for the photo list. onFinished dismisses the dialog and either fills the grid or shows
 * a retry panel. The retry button sends the same request again, reusing the ContentDB instance and
 * the list field.
 */
package com.torvetra.android.tvme.module.hottv.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.ContentDB;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.PicFile;
import com.torvetra.android.tvme.api.bean.StarPhotos;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.hottv.adapter.ActorGridAdapter;
import com.torvetra.android.tvme.module.sns.bean.ShareObject;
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
		R.layout.frag_hottv_grid_state)
public class ActorsGridActivity extends BaseActivity implements
		HttpCallBack {

	/**
	 * Optional; read from the "shareobj" extra and passed on unchanged to BigPicActivity, but only
	 * when it is present.
	 */
	ShareObject shareObject;
	
	/**
	 * This is the only request code handled; onTaskRunning returns null for any other code.
	 */
	private final static int REQUEST_MSG_PHOTOGRID = 0;
	/**Content Database*/
	private ContentDB mContentDB;

	@FindById(R.id.hottv_state_grid)
	private GridView hottv_state_grid;

	@FindById(R.id.tips)
	private View tips;
	@FindById(R.id.tips_context)
	private TextView tips_context;
	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;

	private ActorGridAdapter adapter;
	/**
	 * Replaced on each successful load; the click listener reads this field at tap time, so a tap
	 * sends the current list to the viewer.
	 */
	private ArrayList<PicFile> list;
	
	private String starid;

	@Override
	protected void setUp(Bundle savedInstanceState) {
		shareObject = (ShareObject) getIntent().getSerializableExtra("shareobj");
		HeaderHelper.setTitle(this, "剧照");
		HeaderHelper.initBack(this);

		starid = getIntent().getStringExtra("starid");
		
		getActorList();

	}

	private void getActorList() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_PHOTOGRID);
	}

	@Override
	protected void destory() {
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public Content<?> onTaskRunning(int requestCode) {
		Content result = null;
		switch (requestCode) {
		case REQUEST_MSG_PHOTOGRID:
			// Created on the first request and kept for later retries.
			if (mContentDB == null) {
				mContentDB = new ContentDB(mContext);
			}
			// Queries the star's photos with fixed arguments 0 and 200; starid is passed as read
			// from the intent, even when null.
			result = mContentDB.findperformerPhotos(starid, 0, 200);
			break;

		default:
			break;
		}
		return result;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		 // Only a response that APIFilter accepts is unpacked; any other response shows the retry
		 // panel.
		 if (APIFilter.filter(mContext, content))
		 {
				// The payload is cast to StarPhotos, so this request code must yield that type.
				StarPhotos detail = (StarPhotos) content.data;
				// Hidden first so a retry that succeeds clears the panel left by an earlier
				// failure.
				tips.setVisibility(View.GONE);
				if (detail != null) {
					list = detail.photos;

					// A null photo list shows the retry panel; an empty list leaves the panel
					// hidden and sets no adapter.
					if (list == null) {
						tips();
					} else {
						tips.setVisibility(View.GONE);
						if (list != null && list.size() > 0) {
							adapter = new ActorGridAdapter(mContext, list);
							hottv_state_grid.setAdapter(adapter);
							hottv_state_grid
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											PicFile p = adapter
													.getItem(position);
											Intent i = new Intent(
													ActorsGridActivity.this,
													BigPicActivity.class);
											// These keys match what BigPicActivity reads: the
											// tapped photo, its index (the pager's start page and
											// title), and the whole list.
											i.putExtra("picfile", p);
											i.putExtra("index", position);
											i.putExtra("piclist", list);
											if ( shareObject !=null){
												i.putExtra("shareobj", shareObject);
											}
											startActivity(i);
										}
									});

						}
					}
				} else {
					// With no data, the numeric response code is shown as toast text; for example,
					// code 500 shows "500".
					Messager.showToast(mContext, String
							.valueOf(content.responsecode), Toast.LENGTH_LONG);
				}
		 }
		 else
		 {
			 tips();
		 }
	}

	/**
	 * Shows the tips panel and its retry button; setOnClickListener replaces any earlier listener,
	 * so repeated failures still leave one retry action.
	 */
	private void tips() {
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActorList();
			}
		});
	}

	@Override
	public void onTaskStart() {
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}

}
