/*
 * Shows, in a full-screen dialog, the people the user of one platform follows, and lets the user
 * tick some of them and post an invite that @-mentions each ticked person. setPlatform must be
 * called before show. show wires the views, registers this object as the platform's action
 * listener and asks for page 0. Platform callbacks are turned into messages for a main-looper
 * Handler, and handleMessage sorts them by the action in arg1: a friend-list result clears the
 * loading flag and appends rows, while a share result is reported and may close the dialog. The
 * mLoading and mHasMore flags decide whether reaching the end of the list asks for another page.
 */
package com.torvetra.android.tvme.module.sns.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.sns.bean.Following;
import com.torvetra.android.tvme.module.sns.utils.SNSTools;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关注列表
 * <p>
 * 分页列出已授权平台用户关注的人（滚到底部再取下一页），勾选后“邀请”：
 * 在该平台发一条 @ 所选用户的邀请。
 */
public class FollowList implements PlatformActionListener, Handler.Callback,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnClickListener {

	/** 每页个数 */
	private static final int PAGE_SIZE = 20;

	/** 回调结果，放在 msg.what */
	private static final int MSG_COMPLETE = 1;
	/**
	 * For a friend-list request, an error and a cancel both end paging. For a share, only an error
	 * shows a toast; a cancel shows nothing.
	 */
	private static final int MSG_ERROR = 2;
	private static final int MSG_CANCEL = 3;

	private Platform mPlatform;

	private Context mContext;

	private Handler mHandler;

	private Dialog mDialog;

	private TextView mEmpty;

	private FollowAdapter mAdapter;

	/** 下一页页码（从0开始） */
	private int mNextPage;

	/**
	 * Cleared when a page has no users, when the total is reached or missing, or when a page
	 * request fails or is cancelled; after that next() does nothing.
	 */
	private boolean mHasMore;

	/**
	 * True from a listFriend call until its result message is handled, so repeated onScroll events
	 * at the bottom send only one request.
	 */
	private boolean mLoading;

	public void setPlatform(Platform platform) {
		mPlatform = platform;
	}

	/**
	 * 显示关注列表
	 * 
	 * @param context
	 * @param i 可为 null，此页不读取参数
	 */
	public void show(Context context, Intent i) {
		mContext = context;
		// The main looper lets platform callbacks from any thread update the views on the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper(), this);
		mDialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar);
		mDialog.setContentView(R.layout.sns_follow_list);

		TextView title = (TextView) mDialog.findViewById(R.id.sns_follow_title);
		title.setText(context.getString(R.string.sns_stub_follow_title,
				SNSTools.getInstance(context).getPlatformName(mPlatform)));
		Button invite = (Button) mDialog.findViewById(R.id.sns_follow_invite);
		invite.setOnClickListener(this);
		mEmpty = (TextView) mDialog.findViewById(R.id.sns_follow_empty);

		ListView list = (ListView) mDialog.findViewById(R.id.sns_follow_list);
		mAdapter = new FollowAdapter(context, new ArrayList<Following>());
		list.setAdapter(mAdapter);
		list.setEmptyView(mEmpty);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);

		// Registered before the first request so the page-0 result reaches this object.
		mPlatform.setPlatformActionListener(this);
		mDialog.show();
		// Paging starts over at page 0 and assumes there is more to load.
		mHasMore = true;
		mNextPage = 0;
		next();
	}

	/** 取下一页 */
	private void next() {
		if (mLoading || !mHasMore) {
			return;
		}
		mLoading = true;
		// The result arrives later through onComplete, onError or onCancel with
		// ACTION_GETTING_FRIEND_LIST; mNextPage moves on only when a page is added.
		mPlatform.listFriend(PAGE_SIZE, mNextPage, null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滚到底部时取下一页
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// Example: with 20 rows, the first visible at 12 and 8 visible, 12 + 8 >= 20, so the
			// next page is requested. The totalItemCount > 0 test keeps an empty list from
			// triggering a request.
			next();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Following following = mAdapter.getItem(position);
		// Only the model flag changes; the refresh lets getView redraw the checkbox from it, so
		// recycled rows show the right state.
		following.checked = !following.checked;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 邀请：在平台发一条 @ 所选用户的邀请
	 */
	@Override
	public void onClick(View v) {
		StringBuilder sb = new StringBuilder();
		for (Following following : mAdapter.lists) {
			if (following.checked) {
				// 腾讯微博 @ 账号名，新浪微博 @ 昵称
				String at = TencentWeibo.NAME.equals(mPlatform.getName()) ? following.uid : following.screeName;
				// Ticked users are added in list order, each as "@name " with a trailing space.
				// For example, two ticks give "@a @b " before the invite text appended below.
				sb.append('@').append(at).append(' ');
			}
		}
		// With nothing ticked, only a toast appears and no share is made.
		if (sb.length() == 0) {
			Messager.showToast(mContext, R.string.sns_stub_follow_none_checked, Toast.LENGTH_SHORT);
			return;
		}
		sb.append(mContext.getString(R.string.sns_share_share));
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.text = sb.toString();
		// The outcome comes back as ACTION_SHARE through the same listener and Handler.
		mPlatform.share(sp);
	}

	// 平台回调可能不在主线程，转到 handler 处理

	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// res travels in obj so the page is added on the main thread.
		mHandler.obtainMessage(MSG_COMPLETE, action, 0, res).sendToTarget();
	}

	public void onError(Platform platform, int action, Throwable t) {
		// The Throwable is dropped; only the action is passed on.
		mHandler.obtainMessage(MSG_ERROR, action, 0).sendToTarget();
	}

	public void onCancel(Platform platform, int action) {
		mHandler.obtainMessage(MSG_CANCEL, action, 0).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// arg1 holds the platform action. Other actions are ignored, but the message is still
		// reported as handled.
		if (msg.arg1 == Platform.ACTION_GETTING_FRIEND_LIST) {
			mLoading = false;
			if (msg.what == MSG_COMPLETE) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> res = (HashMap<String, Object>) msg.obj;
				addFollowings(res);
			} else {
				// Paging stops and the empty-view text changes; rows already loaded stay in the
				// list.
				mHasMore = false;
				mEmpty.setText(R.string.sns_stub_follow_failed);
			}
		} else if (msg.arg1 == Platform.ACTION_SHARE) {
			if (msg.what == MSG_COMPLETE) {
				Messager.showToast(mContext, R.string.sns_stub_follow_invite_sent, Toast.LENGTH_SHORT);
				// The dialog closes only after a successful invite; after a failure it stays open
				// so the user can try again.
				mDialog.dismiss();
			} else if (msg.what == MSG_ERROR) {
				Messager.showToast(mContext, R.string.sns_stub_follow_invite_failed, Toast.LENGTH_SHORT);
			}
		}
		return true;
	}

	/**
	 * 加入一页关注：res 的 "users" 每项有 "id"、"screen_name"、"description"，"total_number" 为总数
	 */
	@SuppressWarnings("unchecked")
	private void addFollowings(HashMap<String, Object> res) {
		// A null res is handled like a page with no users.
		ArrayList<HashMap<String, Object>> users = res == null ? null
				: (ArrayList<HashMap<String, Object>>) res.get("users");
		if (users != null) {
			for (HashMap<String, Object> user : users) {
				Following following = new Following();
				// String.valueOf turns a missing id into the text "null" rather than throwing.
				following.uid = String.valueOf(user.get("id"));
				following.screeName = (String) user.get("screen_name");
				following.description = (String) user.get("description");
				mAdapter.lists.add(following);
			}
		}
		// The page counter moves on even when the page is empty or res is null.
		mNextPage++;
		Object total = res == null ? null : res.get("total_number");
		// More pages are expected only if this page had users and fewer rows are loaded than
		// total_number. Example with a total of 45: after page 0 (20 rows) and page 1 (40 rows)
		// there is more; after page 2 (45 rows) there is none.
		mHasMore = users != null && !users.isEmpty() && total instanceof Number
				&& mAdapter.lists.size() < ((Number) total).intValue();
		// Checked after the rows are added, so the empty-list text is set only when nothing has
		// loaded at all.
		if (mAdapter.lists.isEmpty()) {
			mEmpty.setText(R.string.sns_stub_follow_empty);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The checked flag is stored on each Following item, not on the row view, so it survives
	 * scrolling.
	 */
	private static class FollowAdapter extends NXAdapter<Following> {

		FollowAdapter(Context context, ArrayList<Following> followings) {
			super(context, 0, followings);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every field is set on each call; a recycled row never keeps
			// another user's text or check.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.sns_follow_list_item, parent, false);
			}
			Following following = getItem(position);
			((TextView) convertView.findViewById(R.id.sns_follow_item_name)).setText(following.screeName);
			((TextView) convertView.findViewById(R.id.sns_follow_item_description)).setText(following.description);
			((CheckBox) convertView.findViewById(R.id.sns_follow_item_check)).setChecked(following.checked);
			return convertView;
		}
	}
}
