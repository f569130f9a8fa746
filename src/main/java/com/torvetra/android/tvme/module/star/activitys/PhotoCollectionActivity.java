/*
 * Builds a photo wall by fetching a collection of stars with their photos. For each star it
 * appends a BlockTitle header and then an ImageRow of that star's photos into main_layout. setUp
 * starts an HttpTask that is kept in mTask. onTaskStart shows a progress dialog, onTaskRunning
 * queries ContentDB, and onFinished dismisses the dialog and then either builds the rows or shows
 * the retry panel. destory cancels the latest task if it has not finished.
 */
package com.torvetra.android.tvme.module.star.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.ContentDB;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.api.bean.StarPhotosCollection;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.star.view.BlockTitle;
import com.torvetra.android.tvme.module.star.view.ImageRow;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.ArrayList;

/**
 * 明星照片墙界面
 */
@Header(headerRes = R.layout.header_menu_user, type = Title_Type.TITLE)
@Layout(R.layout.frag_starphotoes)
public class PhotoCollectionActivity extends BaseActivity implements HttpCallBack {
	/** 请求明星照片 */
	private static final int REQUEST_MSG_STARPHOTOES = 0;
	private ArrayList<Star> list = new ArrayList<Star>();
	@FindById(R.id.tips)
	private View tips;
	@FindById(R.id.tips_context)
	private TextView tips_context;
	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;
	@FindById(R.id.main_layout)
	private LinearLayout main_layout;

	/**
	 * Holds only the most recent request. Each retry replaces it, so destory can cancel only that
	 * one.
	 */
	private HttpTask mTask;
	private ContentDB mContentDB;

	@Override
	protected void setUp(Bundle savedInstanceState) {
		HeaderHelper.setTitle(this, "照片墙");
		HeaderHelper.initBack(this);
		getStarPhotoes();
	}

	private void getStarPhotoes() {
		mTask = new HttpTask();
		mTask.request(this, REQUEST_MSG_STARPHOTOES);
	}

	@Override
	protected void destory() {
		// isFinished guards the cancel call, so a completed task is dropped without being
		// cancelled. The field is cleared in both cases.
		if (mTask != null) {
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
		Content<?> content = null;
		switch (requestCode) {
		case REQUEST_MSG_STARPHOTOES:
			if (mContentDB == null) {
				mContentDB = new ContentDB(mContext);
			}
			// The same fixed arguments 0 and 30 are used on every call, and no star or content id
			// is passed.
			content = mContentDB.findPhotosCollection(0, 30);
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
		if (APIFilter.filter(mContext, content)) {
			switch (requestCode) {
			case REQUEST_MSG_STARPHOTOES:
				// If data is null, the screen stays empty with the tips panel hidden and no retry
				// button.
				StarPhotosCollection starlist = (StarPhotosCollection) content.data;
				tips.setVisibility(View.GONE);
				if (starlist != null) {
					list = starlist.stars;
					initViews(list);
				}
				break;

			default:
				Messager.showToast(mContext, content.responsecode + "", Toast.LENGTH_LONG);
				break;
			}
		} else {
			tips();
		}

	}

	/**
	 * Views are appended without removing existing children, so each star adds exactly two views
	 * in list order. For 3 stars, main_layout gains 6 children: a title followed by a row for each
	 * star. Each row gets that star's photos list, and a null list adds nothing.
	 */
	private void initViews(ArrayList<Star> list) {
		BlockTitle blockTitle;
		ImageRow imageRow;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Star star = list.get(i);
				blockTitle = new BlockTitle(star.name, this);
				blockTitle.init(star, this);
				main_layout.addView(blockTitle);

				imageRow = new ImageRow(this);
				imageRow.init(star.photos, star, this);
				main_layout.addView(imageRow);

			}
		}
	}

	/**
	 * Runs when APIFilter rejects the response. The retry button starts a new task through
	 * getStarPhotoes, which replaces mTask.
	 */
	private void tips() {
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getStarPhotoes();
			}
		});
	}

}
