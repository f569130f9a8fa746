/*
 * Base for sliding-menu activities built on SlidingFragmentActivity. onCreate applies the class
 * annotations, which for this type also set up the sliding menu and its behind view from
 * BindContentView, and then calls setUp; onDestroy closes the dialog, marks the activity destroyed
 * and calls destory. Fragment helpers show, hide, add and find support fragments by tag, and one
 * lazily built progress dialog is reused and skipped after destruction.
 */
package com.torvetra.android.ui.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.ui.annotation.AnnotationUtils;
import com.torvetra.android.ui.utils.StatisticTools;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 所有基类活动
 */

public abstract class BaseSlidingActivity extends SlidingFragmentActivity implements UIInterface {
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
	public void onCreate(Bundle savedInstanceState) {
		// Order: super.onCreate, then initViews, which also applies BindContentView to the sliding
		// menu, then setUp with the views already injected.
		super.onCreate(savedInstanceState);	
		TAG = getClass().getSimpleName();
		mContext = getApplicationContext();

		/***
		 * 注入布局文件
		 */
		AnnotationUtils.initViews(BaseSlidingActivity.this);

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
		// Set after the dismiss call, because dismissProgressDialog skips the dialog once this is
		// true.
		mDestroyed = true;
		
		destory();
		
		Logger.i(TAG, "templete onDestroy");
	}

	/***
	 * 注销对象
	 */
	protected abstract void destory();

	/**
	 * 监听返回
	 * 
	 * @return 是否由当前结点处理
	 */
	@Override
	public boolean onDispatchBack() {
		// True tells the caller that back was consumed by finishing.
		finish();
		return true;
	}

	/***
	 * 显示fragment
	 * 
	 * @param fragment
	 */
	public void fragmentShow(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().show(fragment).commit();
	}

	/***
	 * 隐藏fragment
	 * 
	 * @param fragment
	 */
	public void fragmentHide(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().hide(fragment).commit();
	}

	/***
	 * 注入fragment
	 * 
	 * @param res
	 * @param fragment
	 * @param tag
	 */
	public void fragmentAdd(int res, Fragment fragment, String tag) {
		// Unlike BaseFragmentActivity.fragmentAdd, an existing tag makes this a no-op, so the
		// passed fragment is dropped and the tagged one stays.
		Fragment f =  getSupportFragmentManager().findFragmentByTag(tag);
		if(f == null) {
			getSupportFragmentManager().beginTransaction().add(res, fragment, tag).commit();
		}		
	} 

	/***
	 * 显示fragment
	 * @param class_fragment
	 * @param Tag
	 * @param res
	 */
	public void fragmentShow(Class<? extends Fragment> class_fragment,String Tag,int res) {
		// With no "menu" fragment yet, one is created by newInstance and added into res; later
		// calls only show the existing one.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(Tag);
		if(fragment == null) {
			try {
				// Needs an accessible no-argument constructor; on failure the error is logged and
				// nothing is added.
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
	 * 查找fragment
	 * 
	 * @param tag
	 * @return
	 */
	public Fragment fragmentFind(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		return fm.findFragmentByTag(tag);
	}

	@Override
	public final void showLoadingProgressDialog() {
	}

	@Override
	public final void showProgressDialog(String msg) {
		if (!mDestroyed) {
			try {
				if (mProgressDialog == null) {
					// Built once on this activity, not on mContext, and reused with only the
					// message changed.
					mProgressDialog = new ProgressDialog(BaseSlidingActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
			} catch (Resources.NotFoundException e) {
				// Only Resources.NotFoundException is caught here; other failures propagate.
				Logger.e(TAG, e.getLocalizedMessage());
			}
		}
	}

	@Override
	public final void dismissProgressDialog() {
		if (mProgressDialog != null && !mDestroyed) {
			mProgressDialog.dismiss();
		}
		
	}

	@Override
	protected void onPause() {
		// The statistics hook is called before the superclass pause; onResume likewise calls it
		// first.
		StatisticTools.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticTools.onResume(this);
		super.onResume();
	}

}
