/*
 * Shows the performers linked to one content item, whose id arrives as the "cntid" intent extra,
 * and opens a star's detail page when a row is tapped. setUp starts an HttpTask with this activity
 * as its callback. onTaskStart shows a progress dialog, onTaskRunning queries ContentDB, and
 * onFinished dismisses the dialog and then either fills the list or shows the tips panel. The tips
 * panel's retry button repeats the request with a fresh HttpTask, reusing the same ContentDB and
 * cntid.
 */
package com.torvetra.android.tvme.module.star.activitys;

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
import com.torvetra.android.tvme.api.bean.PerformerList;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.hottv.adapter.PerformerPhotoAdapter;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.ArrayList;

/**
 * 影视对应明星列表页
 * 
 */
@Header(headerRes = R.layout.header_menu_page, type = Title_Type.TITLE)
@Layout(R.layout.frag_hottv_recommendlist)
public class MovieToStarListActivity extends BaseActivity implements HttpCallBack {

	/** 请求电影下明星列表表示 */
	private static final int REQUEST_MSG_PERFORMERS = 0;

	@FindById(R.id.tv_hot_recommend_listview)
	private ListView tv_hot_recomment_listview;

	private PerformerPhotoAdapter adapter;

	private ArrayList<PerformerList.Performer> list = new ArrayList<PerformerList.Performer>();

	@FindById(R.id.tips)
	private View tips;

	@FindById(R.id.tips_context)
	private TextView tips_context;

	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;

	/**
	 * Read from the intent in setUp and passed unchanged to the performer query on every attempt.
	 * It is null if the extra was not supplied.
	 */
	String cntid;

	private String mKey;

	/**
	 * Created on first use in onTaskRunning and then kept, so every retry reuses the same
	 * instance.
	 */
	private ContentDB mContentDB;

	@Override
	protected void setUp(Bundle savedInstanceState) {
		Intent intent = getIntent();
		cntid = intent.getStringExtra("cntid");
		HeaderHelper.setTitle(this, "相关明星列表");
		HeaderHelper.initBack(this);
		getPerformers();
	}

	/**
	 * Each call builds a new HttpTask that is not kept in a field, so destory has no task to
	 * cancel.
	 */
	private void getPerformers() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_PERFORMERS);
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

		switch (requestCode) {

		case REQUEST_MSG_PERFORMERS:
			if (mContentDB == null) {
				mContentDB = new ContentDB(mContext);
			}
			// The fixed arguments 0 and 30 go with cntid on every request, retries included.
			content = mContentDB.findperformerList(cntid, 0, 30);
			break;
		}

		return content;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		// If APIFilter rejects the response, the tips panel with its retry button is shown in
		// place of the list.
		if (APIFilter.filter(mContext, content)) {
			switch (requestCode) {
			case REQUEST_MSG_PERFORMERS:
				PerformerList starlist = (PerformerList) content.data;
				tips.setVisibility(View.GONE);
				// If data is null, nothing is shown: tips stays hidden, and neither a list nor a
				// retry button appears.
				if (starlist != null) {
					list = starlist.performers;
					if (list == null) {
						// A null performer list shows the retry panel. An empty but non-null list
						// still installs an adapter, which has no rows.
						tips();
					} else {
						tips.setVisibility(View.GONE);
						adapter = new PerformerPhotoAdapter(
								MovieToStarListActivity.this, list);
						tv_hot_recomment_listview.setAdapter(adapter);
						tv_hot_recomment_listview
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The tapped row's performer is taken from the adapter by
										// position. Its performerid goes to StarDetailActivity as
										// the "starid" extra, which that screen uses before any
										// serialized star.
										PerformerList.Performer performer = adapter
												.getItem(position);
										Intent in = new Intent(
												MovieToStarListActivity.this,
												StarDetailActivity.class);
										in.putExtra("starid",
												performer.performerid);
										startActivity(in);
									}
								});
					}
				}
				break;

			default:
				// Any other request code reports the raw response code in a long toast.
				Messager.showToast(mContext,
						content.responsecode + "", Toast.LENGTH_LONG);
				break;
			}
		} else {
			tips();
		}

	}

	/**
	 * Shows the error panel and binds the retry button. On each failure a new listener replaces
	 * the previous one.
	 */
	private void tips() {
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPerformers();
			}
		});
	}

}
