/*
 * Lets the user pick a city and saves it as their location. On setup a request loads the area
 * tree, and this activity is passed as the HttpCallBack. On success the tree is split into
 * top-level groups and their child lists, which back an expandable list. Tapping a child stores
 * its name in mCity and sends a second request that saves it. The screen closes once that save
 * succeeds. A failed load shows a tip with a retry button, and the request code picks the branch
 * in both onTaskRunning and onFinished.
 */
package com.torvetra.android.tvme.module.settings.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.bean.Citys;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.settings.adapter.CityAdapter;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.tvme.utils.DipUtils;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换城市
 */

@Header(type = Title_Type.TITLE, headerRes = R.layout.header_menu_user)
@Layout(R.layout.frag_settings_city)
public class CityChangesActivity extends BaseActivity implements HttpCallBack {

	/**
	 * Request codes passed to HttpTask and returned to onTaskRunning and onFinished to tell the
	 * area load from the city save.
	 */
	private static final int REQUEST_MSG_CITY = 0;
	private static final int REQUEST_MSG_SAVE_CITY = 1;

	/** 所选城市，存为用户的 location */
	private String mCity;

	/**
	 * Created during the area request and reused by the save request. A save can only start from a
	 * child click, which needs a loaded list, so by then this is already set.
	 */
	private Account mAccount;

	private CityAdapter adapter;
	@FindById(R.id.city_listview)
	private ExpandableListView city_listview;
	@FindById(R.id.tips)
	private View tips;
	@FindById(R.id.tips_context)
	private TextView tips_context;
	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;

	/**
	 * Top-level areas, one per group row of the expandable list.
	 */
	private ArrayList<Citys.City> list = new ArrayList<Citys.City>();

	/**
	 * sublist.get(i) holds the children of list.get(i). Both lists must stay index-aligned,
	 * because the adapter and the click handler index both by groupPosition.
	 */
	private ArrayList<List<Citys.City>> sublist = new ArrayList<List<Citys.City>>();

	@Override
	protected void setUp(Bundle savedInstanceState) {
		HeaderHelper.setTitle(this, getString(R.string.select_city));
		HeaderHelper.initBack(this);

		getCitys();
	}

	/**
	 * Starts the area load. The retry button calls it again.
	 */
	private void getCitys() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_CITY);
	}

	@Override
	protected void destory() {

	}

	@Override
	public void onTaskStart() {
		String msg = getResources().getString(R.string.tips_load_text);
		showProgressDialog(msg);
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		Content<Citys> citys = null;
		if (requestCode == REQUEST_MSG_CITY) {
			if (mAccount == null) {
				mAccount = new Account(mContext);
			}
			citys = mAccount.findAreas();
		} else if (requestCode == REQUEST_MSG_SAVE_CITY) {
			// Only the user id and the chosen city are passed; every other profile field is sent
			// as null.
			return mAccount.saveUserInfo(ShareTools.getUserId(mContext), null, null, null, null, mCity);
		}
		return citys;
	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		// The progress dialog is dismissed first, whatever the outcome.
		dismissProgressDialog();
		// The save result is handled here and returns early, so the list-building code below never
		// runs for it.
		if (requestCode == REQUEST_MSG_SAVE_CITY) {
			// 保存成功才返回；失败时提示并留在列表上
			if (APIFilter.filter(mContext, content)) {
				finish();
			}
			return;
		}
		// APIFilter.filter decides whether the response counts as success; otherwise the retry tip
		// is shown.
		if (APIFilter.filter(mContext, content)) {
			if (requestCode == REQUEST_MSG_CITY) {
				Citys detail = (Citys) content.data;

				tips.setVisibility(View.GONE);
				if (detail != null) {
					// The detail's childs become the group list and are cast to ArrayList.
					list = (ArrayList<Citys.City>) detail.childs;
					if (list != null) {
						tips.setVisibility(View.GONE);
						// With three groups, sublist gets three child lists in the same order, so
						// sublist.get(1) lists the children of list.get(1).
						for (int i = 0; i < list.size(); i++) {
							sublist.add(list.get(i).childs);
						}

						// A child click saves the chosen city as the user's location; the screen
						// closes once the server has it.
						city_listview.setAdapter(new ExpandableAdapter(this));
						city_listview
								.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
									@Override
									public boolean onChildClick(
											ExpandableListView parent, View v,
											int groupPosition,
											int childPosition, long id) {

										// 存下所选城市，存好后返回
										mCity = sublist.get(groupPosition).get(childPosition).name;
										new HttpTask().request(CityChangesActivity.this, REQUEST_MSG_SAVE_CITY);

										// Returning false leaves the click unconsumed.
										return false;
									}
								});

					} else {
						tips();
					}
				}
			} else {
				// Reached only for a request code other than the two defined ones. It shows the
				// numeric response code as a toast.
				Messager.showToast(mContext,
						content.responsecode + "", Toast.LENGTH_LONG);
			}
		} else {
			tips();
		}
	}

	/**
	 * Makes the tip area and retry button visible. Each call sets a new click listener that reruns
	 * getCitys.
	 */
	private void tips() {
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重试
				getCitys();
			}
		});
	}

	/**
	 * Reads the outer list and sublist directly, so it must be attached only after both are
	 * filled.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter {

		Activity activity;

		public ExpandableAdapter(Activity activity) {
			this.activity = activity;
		}

		public Object getChild(int groupPosition, int childPosition) {

			return sublist.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {

			// Ids are plain positions, which matches hasStableIds returning false.
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {

			return sublist.get(groupPosition).size();
		}

		/**
		 * convertView is ignored, so each call builds a new TextView through getGenericView.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Citys.City city = sublist.get(groupPosition).get(childPosition);
			return getGenericView(city.name);
		}

		// Group methods
		public Object getGroup(int groupPosition) {
			return list.get(groupPosition);
		}

		public int getGroupCount() {
			return list.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			Citys.City city = list.get(groupPosition);

			return getGenericView(city.name);
		}

		/**
		 * Builds a full-width row 48dp high with left-aligned, vertically centred text and a 36dp
		 * left padding. dip2px converts these values to pixels for the screen density.
		 */
		public TextView getGenericView(String name) {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					DipUtils.dip2px(mContext, 48));
			TextView textView = new TextView(activity);
			textView.setLayoutParams(layoutParams);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(DipUtils.dip2px(mContext, 36), 0, 0, 0);
			textView.setText(name);
			return textView;
		}

		/**
		 * Children must be selectable for the OnChildClickListener to receive taps.
		 */
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return false;
		}
	}
}
