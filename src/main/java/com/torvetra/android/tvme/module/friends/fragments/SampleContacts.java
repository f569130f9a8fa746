package com.torvetra.android.tvme.module.friends.fragments;

import android.os.Bundle;
import android.widget.TextView;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.AccountType;
import com.torvetra.android.tvme.api.Contact;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Friend;
import com.torvetra.android.tvme.api.bean.Friends;
import com.torvetra.android.tvme.api.db.FriendsDao;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.friends.adapter.FriendsAdapter;
import com.torvetra.android.tvme.module.friends.utils.FriendsComparator;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseListFramgment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 通讯录好友
 * <p>
 * 参数 "type"：{@link FriendsFragment#ARG_CONTACT} 读取手机通讯录，上传到服务器取得各联系人的好友状态，
 * 存入本地好友表后列出；{@link FriendsFragment#ARG_FRIENDS}（缺省）列出本地好友表。
 * 好友排在前面，点未注册的联系人发短信邀请。
 */
@Layout(R.layout.friends_sample_contacts)
public class SampleContacts extends BaseListFramgment implements HttpCallBack {

	/**
	 * This is passed to HttpTask and comes back in the callbacks. It is the only request made
	 * here.
	 */
	private static final int REQUEST_UPLOAD_CONTACTS = 1;

	@FindById(android.R.id.empty)
	private TextView mEmpty;

	/** 手机通讯录中的联系人，在后台读取 */
	private ArrayList<Friend> mContacts;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle args = getArguments();
		// Missing arguments or a missing type fall through to the local friends table.
		String type = args == null ? null : args.getString(FriendsFragment.ARG_KEY);
		if (FriendsFragment.ARG_CONTACT.equals(type)) {
			HttpTask task = new HttpTask();
			task.request(this, REQUEST_UPLOAD_CONTACTS);
		} else {
			// If reading the database fails, friends stays null, and showFriends shows an empty
			// list with the friends message.
			ArrayList<Friend> friends = null;
			try {
				friends = FriendsDao.getInstance(mContext).getFriends(null);
			} catch (Exception e) {
				Logger.e(TAG, e.getLocalizedMessage());
			}
			showFriends(friends, R.string.sns_stub_friends_empty);
		}
	}

	@Override
	protected void destroy() {
	}

	@Override
	public void onTaskStart() {
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}

	/**
	 * 后台：读通讯录，有联系人才上传
	 */
	@Override
	public Content<?> onTaskRunning(int requestCode) {
		// Stored in a field because onFinished reads this same list when the task completes.
		mContacts = Contact.getContactPhone(mContext);
		if (mContacts == null || mContacts.isEmpty()) {
			// Returning null skips the upload. onFinished then skips saving and shows the
			// empty-contacts message.
			return null;
		}
		Account account = new Account(mContext);
		return account.uploadFriend(ShareTools.getUserId(mContext), GsonUtil.transformVo2Json(mContacts));
	}

	@Override
	public void onCancelled() {
		dismissProgressDialog();
	}

	/**
	 * 用服务器返回的状态更新联系人（按手机号对应），上传失败则都按未注册处理，再存入好友表
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onFinished(int requestCode, Content<?> result) {
		// The dialog is dismissed before the detach check, so it never outlives the task.
		dismissProgressDialog();
		if (mDetach) {
			return;
		}
		if (mContacts != null && !mContacts.isEmpty()) {
			if (APIFilter.filter(mContext, result) && result.data != null) {
				ArrayList<Friend> data = ((Content<Friends>) result).data.data;
				if (data != null) {
					// Server entries are matched on thirdid, and for a duplicate thirdid the last
					// entry wins. Contacts with no match keep their own status and userid.
					HashMap<String, Friend> byPhone = new HashMap<String, Friend>();
					for (Friend friend : data) {
						byPhone.put(friend.thirdid, friend);
					}
					for (Friend contact : mContacts) {
						Friend friend = byPhone.get(contact.thirdid);
						if (friend != null) {
							contact.status = friend.status;
							contact.userid = friend.userid;
						}
					}
				}
			}
			try {
				FriendsDao dao = FriendsDao.getInstance(mContext);
				// Existing phone-type rows are removed first, so the table holds only this run's
				// contacts.
				dao.delete(AccountType.TYPE_PHONE.toString());
				dao.insertList(mContacts);
			} catch (Exception e) {
				Logger.e(TAG, e.getLocalizedMessage());
			}
		}
		showFriends(mContacts, R.string.sns_stub_contacts_empty);
	}

	/**
	 * 列出好友，好友在前；没有则显示 emptyRes
	 */
	private void showFriends(ArrayList<Friend> friends, int emptyRes) {
		if (friends == null) {
			friends = new ArrayList<Friend>();
		}
		// The list is sorted in place, so mContacts itself is reordered.
		Collections.sort(friends, new FriendsComparator());
		FriendsAdapter adapter = new FriendsAdapter(mContext, friends);
		setListAdapter(adapter);
		adapter.setOnItemClickListener(getListView());
		mEmpty.setText(emptyRes);
	}
}
