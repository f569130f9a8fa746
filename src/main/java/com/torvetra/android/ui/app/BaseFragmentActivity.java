/*
 * Base for Sherlock fragment activities with the same lifecycle as BaseActivity: onCreate applies
 * class annotations then calls setUp, and onDestroy closes the dialog before marking the activity
 * destroyed and calling destory. Helper methods wrap the support FragmentManager to show, hide,
 * add, replace, find and pop fragments. The loading dialog is built once, reused, and skipped
 * after destruction.
 */
package com.torvetra.android.ui.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.ui.annotation.AnnotationUtils;
import com.torvetra.android.ui.utils.StatisticTools;

/**
 * 所有基类活动
 */
public abstract class BaseFragmentActivity extends SherlockFragmentActivity implements UIInterface {
	/***
	 * 上下文
	 */
	public Context mContext;

	/**
	 * 日志标记
	 */
	public String TAG;

	/**
	 * 加载数据对话
	 */
	private ProgressDialog mProgressDialog;

	/***
	 * 扩展属性
	 */
	public boolean mDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
		mContext = getApplicationContext();

		/***
		 * 注入布局文件
		 */
		AnnotationUtils.initViews(BaseFragmentActivity.this);

		/***
		 * 初始化操作
		 */
		setUp(savedInstanceState);
	}

	/***
	 * 初始化
	 */
	protected abstract void setUp(Bundle savedInstanceState);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 先关掉还在显示的进度框
		dismissProgressDialog();
		// Raised only after the dismiss call, because dismissProgressDialog ignores the dialog
		// once it is true.
		mDestroyed = true;
		destory();
		Logger.i(TAG, "templete onDestroy");
	}

	/***
	 * 注销对象
	 */
	protected abstract void destory();


	/***
	 * 显示fragment
	 * @param class_fragment
	 * @param Tag
	 * @param res
	 */
	public void fragmentShow(Class<? extends Fragment> class_fragment,String Tag,int res) {
		// Lookup is by tag: the first call with tag "news" creates a fragment and adds it into
		// container res, and later calls only show that same instance.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tag);
		if(fragment == null) {
			try {
				// newInstance needs an accessible no-argument constructor; if it fails the error
				// is logged and nothing is added.
				fragment = class_fragment.newInstance();
				fragmentAdd(res, fragment, Tag);
			} catch (IllegalAccessException e) {
				Logger.e(TAG, e.getLocalizedMessage());
			} catch (InstantiationException e) {
				Logger.e(TAG, e.getLocalizedMessage());
			}

		} else {
			fragmentShow(fragment);
		}
	}

	/***
	 * 显示fragment
	 * @param fragment
	 */
	public void fragmentShow(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().show(fragment).commit();
	}

	/***
	 * 隐藏fragment
	 * @param fragment
	 */
	public void fragmentHide(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().hide(fragment).commit();
	}

	/***
	 * 注入fragment
	 * @param res
	 * @param fragment
	 * @param tag
	 */
	public void fragmentAdd(int res,Fragment fragment,String tag) {
		// Adds without checking the tag, so calling twice with one tag adds two fragments.
		getSupportFragmentManager().beginTransaction().add(res, fragment, tag).commit();
	}

	/***
	 * 替换fragment
	 * @param res
	 * @param fragment 目标
	 * @param tag
	 */
	public void fragmentReplace(int res,Fragment fragment,String tag) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(res, fragment, tag);
		// Put on the back stack, so popping it brings back the replaced fragment.
		ft.addToBackStack(null);
		ft.commit();
	}

	/***
	 * 查找fragment
	 * @param tag
	 * @return
	 */
	public Fragment fragmentFind(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentByTag(tag);
	}

	/***
	 * fragment 返回
	 */
	public boolean fragmentBack() {
		FragmentManager fm = getSupportFragmentManager();
		// Pops only the newest entry: with a count of 2 it pops the entry at index 1; an empty
		// stack returns false.
		int count = fm.getBackStackEntryCount();
		if (count > 0) {
			fm.popBackStack(fm.getBackStackEntryAt(count - 1).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return true;
		}
		return false;
	}


	@Override
	public boolean onDispatchBack() {
		finish();
		return true;
	}

	@Override
	public final void showLoadingProgressDialog() {
		showProgressDialog(Canstant.FETCH);
	}

	@Override
	public final void showProgressDialog(String msg) {
		if (!mDestroyed) {
			try {
				// Built once on this activity and reused; later calls only change its message.
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(BaseFragmentActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
			} catch (Resources.NotFoundException e) {
				// Only Resources.NotFoundException is caught and logged; other failures reach the
				// caller.
				Logger.e(TAG, e.getLocalizedMessage());
			}
		}
	}

	@Override
	public final void dismissProgressDialog() {
		// Skipped after destruction; onDestroy closes a showing dialog first.
		if (mProgressDialog != null
				&& !mDestroyed) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		// The statistics hook runs before the superclass pause, and in onResume before the
		// superclass resume.
		StatisticTools.onPause(this);

		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticTools.onResume(this);
		super.onResume();
	}

}
