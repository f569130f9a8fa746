/*
 * Shows the stage photos of one content item in a grid. setUp sets the title, reads the "shareobj"
 * and "cid" extras and starts an HttpTask with this activity as its callback. onTaskRunning reads
 * the photos for cid from a local ContentDB. onFinished either fills the grid or shows the retry
 * tips. Tapping a photo opens BigPicActivity with that photo, its position, the full list and the
 * share object.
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
import com.torvetra.android.tvme.api.bean.PhotoList;
import com.torvetra.android.tvme.api.bean.PicFile;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.hottv.adapter.StateGridAdapter;
import com.torvetra.android.tvme.module.sns.bean.ShareObject;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.ArrayList;

@Header(headerRes = R.layout.header_menu_user, type = Title_Type.TITLE)
@Layout(R.layout.frag_hottv_grid_state)
public class StateGridActivity extends BaseActivity implements HttpCallBack {
	@FindById(R.id.hottv_state_grid)
	private GridView hottv_state_grid;
	@FindById(R.id.tips)
	private View tips;
	@FindById(R.id.tips_context)
	private TextView tips_context;
	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;

	ShareObject shareObject;

	/**
	 * The only request code used. onTaskRunning returns null for any other code.
	 */
	private static final int REQUEST_MSG_PHOTOGRID = 0;

	private StateGridAdapter adapter;

	private ArrayList<PicFile> list;

	private String cid;

	private ContentDB mContentDB;
	@Override
	protected void setUp(Bundle arg0) {
		HeaderHelper.setTitle(this, "剧照");
		HeaderHelper.initBack(this);
		shareObject = (ShareObject) getIntent().getSerializableExtra("shareobj");
		cid=getIntent().getStringExtra("cid");
		getStateList();
	}
	private void getStateList() {
		HttpTask task=new HttpTask();
		// The activity is passed as both the context and the HttpCallBack, so onTaskStart,
		// onTaskRunning and onFinished are the methods called back.
		task.request(this, REQUEST_MSG_PHOTOGRID);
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
		Content<?> content = null;
		if (requestCode == REQUEST_MSG_PHOTOGRID) {
			// The database helper is created on first use and reused when the request is retried.
			if (mContentDB == null) {
				mContentDB = new ContentDB(mContext);
			}
			// Queries by cid with the arguments 0 and 200.
			content = mContentDB.findStagephotoPhotos(cid, 0, 200);
		}
		return content;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		// When APIFilter.filter rejects the result, only the retry tips are shown. Otherwise
		// content.data is expected to be a PhotoList.
		if (APIFilter.filter(mContext, content)) {
			PhotoList detail = (PhotoList) content.data;

			tips.setVisibility(View.GONE);

			if (detail != null) {
				list = detail.stages;
				// A null stages list shows the retry tips. An empty list hides the tips and leaves
				// the grid unchanged.
				if (list == null) {
					tips();
				} else {
					tips.setVisibility(View.GONE);
					if (list != null && list.size() > 0) {
						adapter = new StateGridAdapter(this, list);
						hottv_state_grid.setAdapter(adapter);
						hottv_state_grid
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										PicFile p = adapter
												.getItem(position);
										Intent i = new Intent(StateGridActivity.this,
												BigPicActivity.class);
										i.putExtra("picfile", p);
										i.putExtra("index", position);
										// The whole list goes along with the tapped index, so the
										// next screen receives every photo and knows which one was
										// chosen.
										i.putExtra("piclist", list);
										
										// The share object is added only when one came in with
										// this activity's intent.
										if(shareObject!=null){
											i.putExtra("shareobj", shareObject);
										}
										 
										 startActivity(i);
									}

								});
					}
				}
			} else {
				// A null PhotoList shows the response code as a long toast instead of the grid.
				Messager.showToast(mContext, String.valueOf(content.responsecode),
						Toast.LENGTH_LONG);
			}
		} else {
			tips();
		}
	}
	
	/**
	 * Shows the tips area and a retry button that reruns the same request. The message text is
	 * left as it is in the layout.
	 */
	private void tips() {
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getStateList();
			}
		});
	}
}
