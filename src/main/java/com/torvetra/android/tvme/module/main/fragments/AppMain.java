/*
 * Hosts the main screen: a sliding side menu (MainMenu) next to a content frame whose fragment is
 * swapped through switchContent, with the header buttons reset for each fragment type. setUp wires
 * the header clicks, posts an update check, shows the first menu entry and registers a receiver
 * for authorizing broadcasts. A received broadcast stores login type, nickname, third-party id and
 * register type in fields, then starts an HttpTask. That task's onTaskRunning calls Account for a
 * third-party login or bind, and its onFinished saves the resulting user and account data through
 * ShareTools. After a login, on resume and on certain activity results, the side menu is refreshed
 * to match the login state.
 */
package com.torvetra.android.tvme.module.main.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.AccountType;
import com.torvetra.android.tvme.api.bean.AccountInfo;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.User;
import com.torvetra.android.tvme.api.net.NetworkUtil;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.favorites.fragments.FavoritesFragment;
import com.torvetra.android.tvme.module.friends.fragments.FriendsFragment;
import com.torvetra.android.tvme.module.home.fragments.HomeFragment;
import com.torvetra.android.tvme.module.hottv.fragments.HotTVFragment;
import com.torvetra.android.tvme.module.main.Utils;
import com.torvetra.android.tvme.module.main.bean.NXMenu;
import com.torvetra.android.tvme.module.moviemeg.fragments.MovieFragment;
import com.torvetra.android.tvme.module.reserva.fragments.OrderFragment;
import com.torvetra.android.tvme.module.romote.activitys.RemoteWelcome;
import com.torvetra.android.tvme.module.search.activitys.Search;
import com.torvetra.android.tvme.module.settings.fragments.SettingsFragment;
import com.torvetra.android.tvme.module.star.fragments.StarFragment;
import com.torvetra.android.tvme.module.tv.fragments.TVFragment;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.BindContentView;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseSlidingActivity;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

@BindContentView(contentViewRes = R.layout.menu_frame, behindOffsetRes = R.dimen.slidingmenu_offset, fadeDegree = 0.35f, TouchModeAbove = 2, shadowWidthRes = R.dimen.shadow_width, shadowDrawable = R.drawable.shadow)
@Layout(R.layout.content_frame)
@Header(headerRes = R.layout.header_menu)
public class AppMain extends BaseSlidingActivity implements View.OnClickListener, HttpCallBack {

	/**
	 * Side menu fragment placed in menu_frame by initHome; reFreshMenu and onActivityResult
	 * delegate to it, so they rely on initHome having run.
	 */
	private MainMenu mMenu;

	private SlidingMenu slidingMenu;

	/**
	 * Fragment now in content_frame; switchFragment compares against it by identity to skip
	 * reloading, and both back handlers check its type.
	 */
	private Fragment mCurrentFragment;

	/**
	 * Search category sent to Search by the header_right1 button; it is set only when a TV,
	 * hot-TV, star or movie fragment is shown, and switching to other fragments leaves it
	 * unchanged.
	 */
	private String mSearchType;

	private Handler mHandler;

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.header_left:
			toggle();
			break;
		case R.id.header_right1:
			intent.setClass(AppMain.this, Search.class);
			intent.putExtra("searchType", mSearchType);
			startActivity(intent);
			break;
		case R.id.header_right2:
			// The remote screen opens only on Wi-Fi; otherwise a toast is shown and the method
			// returns before startActivity.
			if (NetworkUtil.isWifiConnected(mContext)) {
				intent.setClass(AppMain.this, RemoteWelcome.class);
			} else {
				Messager.showToast(mContext, "仅在WIFI网络时可用", Toast.LENGTH_LONG);
				return;
			}
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void setUp(Bundle savedInstanceState) {
		// Created first because switchContent, reached below through initHome and jumpHome, posts
		// to this handler.
		mHandler = new Handler();

		findViewById(R.id.header_left).setOnClickListener(this);
		findViewById(R.id.header_right1).setOnClickListener(this);
		findViewById(R.id.header_right2).setOnClickListener(this);
		// The update check is posted rather than called, so it runs after setUp returns, on a
		// later pass of the main message loop.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				initUpdate();
			}
		});
		initHome();

		// The action added here must match the one checked in AuthorizingReciver.onReceive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("nx_sns_action_authorizing");
		receiver = new AuthorizingReciver();
		// 只收持有本应用签名权限者（即本应用，FriendsAdd）发来的授权广播
		registerReceiver(receiver, intentFilter, "com.torvetra.android.tvme.permission.SNS_AUTHORIZING", null);

	}

	@Override
	protected void onResume() {
		// Refreshes the login-dependent side menu entry every time the activity resumes, so it
		// matches the current login state.
		reFreshMenu();
		super.onResume();
	}

	private void initUpdate() {

		// Checks on any network and suppresses the automatic popup; updateListener decides whether
		// the dialog is shown.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(updateListener);
		UmengUpdateAgent.update(AppMain.this);
	}

	UmengUpdateListener updateListener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// Only status 0 opens the update dialog; every other status is ignored.
			switch (updateStatus) {
			case 0:
				Log.i("--->", "callback result");
				UmengUpdateAgent.showUpdateDialog(AppMain.this, updateInfo);
				break;
			}
		}
	};

	private void initHome() {
		mMenu = new MainMenu();
		FragmentManager fm = getSupportFragmentManager();
		// The menu fragment is committed before jumpHome, whose fragment switch is itself posted
		// to mHandler.
		fm.beginTransaction().replace(R.id.menu_frame, mMenu).commit();
		slidingMenu = this.getSlidingMenu();
		jumpHome();
	}

	/**
	 * Shows the first entry of the Utils main menu arrays, with the fragment built by
	 * Utils.getFragmentModel. Any reflection or instantiation failure is only logged, and the
	 * content frame stays unchanged.
	 */
	public void jumpHome() {
		NXMenu firstModel = null;
		try {
			firstModel = Utils.getFragmentModel(Utils.MAIN_MENU_FRAGMENTS[0], Utils.MAIN_MENU_TITLES[0],
					Utils.MAIN_MENU_ICONS[0]);
			switchContent(firstModel);
		} catch (Fragment.InstantiationException e) {
			Logger.e(TAG, e.getLocalizedMessage(), e);
		} catch (IllegalArgumentException e) {
			Logger.e(TAG, e.getLocalizedMessage(), e);
		} catch (IllegalAccessException e) {
			Logger.e(TAG, e.getLocalizedMessage(), e);
		} catch (NoSuchMethodException e) {
			Logger.e(TAG, e.getLocalizedMessage(), e);
		} catch (InvocationTargetException e) {
			Logger.e(TAG, e.getLocalizedMessage(), e);
		} catch (java.lang.InstantiationException e) {
			Logger.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	public void reFreshMenu() {
		mMenu.reFreshMenu();
	}

	@Override
	protected void destory() {

		// The receiver is unregistered once and then nulled, so a repeated call skips it.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (account != null) {
			account = null;
		}
		// An unfinished task is cancelled with cancel(true) before the reference is dropped.
		if (httpTask != null) {
			if (!httpTask.isFinished) {
				httpTask.cancel(true);
			}
			httpTask = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is offered to a TVFragment first; if onDispatchBack consumes it, true is returned
		// and the activity's default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mCurrentFragment instanceof TVFragment) {
				TVFragment tVFragment = (TVFragment) mCurrentFragment;
				if (tVFragment.onDispatchBack()) {
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	long touchTime = 0;
	long waitTime = 2000;

	@Override
	public void onBackPressed() {
		// With the menu closed, back on the home fragment ends the process outright, and on any
		// other fragment it opens the menu. With the menu open, back returns to the home entry,
		// and switchFragment then closes the menu.
		boolean show = slidingMenu.isMenuShowing();
		if (!show) {
			if (mCurrentFragment instanceof HomeFragment) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} else {
				toggle();
			}
		} else {

			jumpHome();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result codes 1 and 2 refresh the menu; every result still reaches the superclass.
		if (resultCode == 1 || resultCode == 2) {
			mMenu.reFreshMenu();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void switchContent(final NXMenu menu) {
		// Posting defers the swap to a later main-loop pass, so a caller such as jumpHome during
		// setUp returns before the transaction is committed.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				switchFragment(menu);
			}
		});
	}

	private void switchFragment(NXMenu menu) {
		// The menu is closed even when the chosen fragment is already showing, so reselecting the
		// current entry just returns to the content.
		slidingMenu.showContent();
		if (menu.fragment == mCurrentFragment) {
			return;
		}
		mCurrentFragment = menu.fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mCurrentFragment).commit();
		// The title comes from the entry's string resource, and the header buttons are then set by
		// fragment type. A fragment type not listed keeps whatever header state the previous
		// fragment left.
		HeaderHelper.setTitle(this, getString(menu.nameRes));
		if (mCurrentFragment instanceof HomeFragment) {
			HeaderHelper.initheader(this, R.id.header_left, R.drawable.header_menu_meun_selector);
			HeaderHelper.initheader(this, R.id.header_right2, R.drawable.header_menu_remote_selector);
			HeaderHelper.initheader(this, R.id.header_left_divider, 0);
			HeaderHelper.hide(this, R.id.header_right1, R.id.header_right_divider);
		} else if (mCurrentFragment instanceof TVFragment) {
			// Each search-capable fragment records the category the search button will send; for
			// example, a TVFragment makes header_right1 open Search with searchType "channel".
			mSearchType = "channel";
			initTvHeader();
		} else if (mCurrentFragment instanceof HotTVFragment) {
			mSearchType = "event";
			initSearHeader();
		} else if (mCurrentFragment instanceof StarFragment) {
			mSearchType = "star";
			initSearHeader();
		} else if (mCurrentFragment instanceof MovieFragment) {
			mSearchType = "movie";
			initSearHeader();
		} else if (mCurrentFragment instanceof FriendsFragment) {
			HeaderHelper.hide(this, R.id.header_right1, R.id.header_right_divider);
			HeaderHelper.hide(this, R.id.header_right2, R.id.header_right_divider);
		} else if (mCurrentFragment instanceof FavoritesFragment) {
			HeaderHelper.hide(this, R.id.header_right2, R.id.header_right_divider);
		} else if (mCurrentFragment instanceof OrderFragment) {
			HeaderHelper.hide(this, R.id.header_right2, R.id.header_right_divider);
		} else if (mCurrentFragment instanceof SettingsFragment) {
			HeaderHelper.hide(this, R.id.header_right2, R.id.header_right_divider);
			HeaderHelper.hide(this, R.id.header_right1, R.id.header_right_divider);
		}
	}

	/**
	 * TV header: both the search and remote buttons are given drawables, and the dividers are
	 * passed 0.
	 */
	private void initTvHeader() {
		HeaderHelper.initheader(this, R.id.header_right_divider, 0);
		HeaderHelper.initheader(this, R.id.header_right1, R.drawable.header_menu_search_selector);
		HeaderHelper.initheader(this, R.id.header_right2, R.drawable.header_menu_remote_selector);
		HeaderHelper.initheader(this, R.id.header_left_divider, 0);
	}

	/**
	 * Search-only header: the search button gets its drawable, while the remote button and its
	 * divider are hidden.
	 */
	private void initSearHeader() {
		HeaderHelper.initheader(this, R.id.header_right_divider, 0);
		HeaderHelper.initheader(this, R.id.header_right1, R.drawable.header_menu_search_selector);
		HeaderHelper.hide(this, R.id.header_right2, R.id.header_right_divider);
	}

	/**
	 * Copies the broadcast extras into the activity's fields and starts the request. These fields
	 * are shared with onTaskRunning and onFinished, so a later broadcast overwrites the values
	 * that a still-running request reads.
	 */
	final class AuthorizingReciver extends BroadcastReceiver {

		private static final String REGISTER_TYPE = "registerType";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("nx_sns_action_authorizing")) {
				loginType = (AccountType) intent.getSerializableExtra(LOGIN_TYPE);
				nickName = intent.getStringExtra(NICK_NAME);
				thirdid = intent.getStringExtra(THIRD_ID);
				registerType = intent.getStringExtra(REGISTER_TYPE);
				request();
			}
		}

	}

	private void request() {
		// The register type picks the request code: "login" maps to REQUEST_MSG_LOGIN_THRIRD with
		// a toast, and "bind" maps to REQUEST_MSG_BIND. Any other value leaves -1, which hits the
		// default case in onTaskRunning and yields null content.
		int requestcode = -1;
		if (registerType.equals("login")) {
			Messager.showToast(mContext, "正在加载登录信息...", Toast.LENGTH_LONG);
			requestcode = REQUEST_MSG_LOGIN_THRIRD;
		} else if (registerType.equals("bind")) {
			requestcode = REQUEST_MSG_BIND;
		}
		// Each broadcast replaces the field with a new task, and destory only cancels the one held
		// last.
		httpTask = new HttpTask();
		httpTask.request(this, requestcode);
	}

	@Override
	public void onTaskStart() {

	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {

		Content<?> content = null;
		// Account is created lazily on the first request and reused until destory nulls it.
		if (account == null) {
			account = new Account(mContext);
		}
		switch (requestCode) {
		case REQUEST_MSG_LOGIN_THRIRD:
			// Each request runs only when its inputs are non-empty and loginType is set; otherwise
			// content stays null and null is returned.
			if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(thirdid) && loginType != null) {
				content = account.loginThrid(loginType, thirdid, nickName);
			}
			break;
		case REQUEST_MSG_BIND:
			String userid = ShareTools.getUserId(mContext);
			if (!TextUtils.isEmpty(userid) && !TextUtils.isEmpty(thirdid) && loginType != null) {
				content = account.bindThrid(loginType, thirdid, userid, null);
			}
			break;
		default:
			break;
		}

		return content;
	}

	@Override
	public void onCancelled() {

	}

	/**
	 * Request codes passed to HttpTask and switched on in both onTaskRunning and onFinished.
	 */
	private final static int REQUEST_MSG_LOGIN_THRIRD = 0;
	private final static int REQUEST_MSG_BIND = 1;
	AccountType loginType;
	/**
	 * Extra keys read from the authorizing broadcast in AuthorizingReciver.
	 */
	private static final String LOGIN_TYPE = "loginType";
	private static final String NICK_NAME = "nickName";
	private static final String THIRD_ID = "thirdid";
	Account account;
	HttpTask httpTask;
	BroadcastReceiver receiver;

	private String registerType;
	String nickName;
	String thirdid;

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		// APIFilter.filter decides whether the content is usable; when it returns false, nothing
		// is saved.
		if (!APIFilter.filter(mContext, content)) {
			return;
		}
		AccountInfo mInfo = null;
		User user = null;
		switch (requestCode) {
		case REQUEST_MSG_LOGIN_THRIRD:
			user = (User) content.data;
			if (user == null) {
				return;
			}
			ShareTools.saveUser(mContext, user);
			// Each returned third-party account is saved with the broadcast nickname and the new
			// user id. A phone-type entry also becomes the stored phone, but only if no phone is
			// saved yet.
			ArrayList<AccountInfo> thirds = user.thirds;
			if (thirds != null) {
				for (AccountInfo info : thirds) {
					String phone = ShareTools.getPhone(mContext);
					if (AccountType.TYPE_PHONE.toString().equals(info.type) && TextUtils.isEmpty(phone)) {
						ShareTools.savePhone(mContext, info.thirdid);
					}
					info.name = nickName;
					info.userId = user.userid;
					try {
						ShareTools.saveAccountInfo(this, info);
					} catch (Exception e) {
						Logger.e(TAG, e.getLocalizedMessage());
					}
				}
			}
			// After login, the side menu is refreshed so that its login-dependent entry is
			// updated.
			reFreshMenu();
			break;
		case REQUEST_MSG_BIND:
			int code = content.responsecode;
			// Response codes 0 and 12003 are both treated as a successful bind; any other code
			// returns without saving.
			if (code == 0 || code == 12003) {
				mInfo = new AccountInfo();
				mInfo.name = nickName;
				mInfo.thirdid = thirdid;
				mInfo.type = loginType.toString();
				mInfo.userId = ShareTools.getUserId(mContext);
			} else {
				return;
			}
			// The bound account is stored with the current user id, and its type and third-party
			// id are also passed to saveBingType.
			ShareTools.saveAccountInfo(mContext, mInfo);
			ShareTools.saveBingType(mContext, mInfo.type, mInfo.thirdid);
			break;
		default:
			break;
		}
	}
}
