/*
 * Base for Sherlock activities that ties the lifecycle to the annotation setup and one progress
 * dialog. onCreate applies the class annotations and then calls setUp, while onDestroy closes a
 * showing dialog, sets mDestroyed and then calls destory. The first key-down of back goes through
 * onDispatchBack, which finishes the activity. The dialog is built lazily and reused, and
 * mDestroyed stops it being shown after destruction.
 */
package com.torvetra.android.ui.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockActivity;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.ui.annotation.AnnotationUtils;
import com.torvetra.android.ui.utils.StatisticTools;

/**
 * 所有基类活动
 */
public abstract class BaseActivity extends SherlockActivity implements UIInterface {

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
		// initViews runs after super.onCreate and before setUp, so setUp already sees the layout
		// and the injected view fields.
		super.onCreate(savedInstanceState);	
		TAG = getClass().getSimpleName();

		// Application context, which outlives this activity; the progress dialog is built on the
		// activity itself instead.
		mContext = getApplicationContext();

		/***
		 * 注入布局文件
		 */
		AnnotationUtils.initViews(BaseActivity.this);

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
		// Set only after the dismiss call above, which does nothing once this is true.
		mDestroyed = true;
		
		destory();
		
		Logger.i(TAG, "templete onDestroy");
	}

	/***
	 * 注销对象
	 */
	protected abstract void destory();


	@Override
	public boolean onDispatchBack() {
		finish();
		return true;
	}

	/***
	 * 退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of back is routed; held-key repeats fall through to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return onDispatchBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	

	@Override
	public final void showLoadingProgressDialog() {
	}

	@Override
	public final void showProgressDialog(String msg) {
		if (!mDestroyed) {
			try {
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(BaseActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCanceledOnTouchOutside(false);
				}
				mProgressDialog.setMessage(msg);
				mProgressDialog.show();
			} catch (Resources.NotFoundException e) {
				Logger.e(TAG, e.getLocalizedMessage());
			}
		}
	}

	@Override
	public final void dismissProgressDialog() {
		// After destruction nothing is dismissed; onDestroy closes a showing dialog first.
		if (mProgressDialog != null && !mDestroyed) {
			mProgressDialog.dismiss();
		}
		
	}

	@Override
	protected void onPause() {
		StatisticTools.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatisticTools.onResume(this);
		super.onResume();
	}

}
