/*
 * Base for Sherlock support fragments: onCreateView builds the view from the class's annotations,
 * and a progress dialog on the hosting activity is guarded by mDetach. The flag is cleared on
 * attach and set on detach and destroy, so while detached the dialog is neither shown nor
 * dismissed.
 */
package com.torvetra.android.ui.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.ui.annotation.AnnotationUtils;

public abstract class BaseFramgment extends SherlockFragment implements UIInterface {

	/***
	 * 上下文
	 */
	public Context mContext;

	/**
	 * 日志标记
	 */
	public String TAG;

	/**
	 * 加载数据进度对话
	 */
	private ProgressDialog mProgressDialog;

	// -------------- 扩展属性 ----------------------
	public boolean mDetach = false;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TAG = getClass().getSimpleName();
		// Here the context is the hosting activity, unlike the base activities, which keep the
		// application context.
		mContext = getActivity();
		// Returns null when the class has no Layout annotation, leaving the fragment without a
		// view.
		View view = AnnotationUtils.initViews(BaseFramgment.this, inflater, container);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// Cleared before super.onAttach so a re-attached fragment can show the dialog again.
		mDetach = false;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		mDetach = true;
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// 移除或替换时关掉还在显示的进度框
		dismissProgressDialog();
		// Set after the dismiss call, since dismissProgressDialog does nothing once the flag is
		// true; the subclass destroy hook then runs before the superclass.
		mDetach  = true;
		destroy();
		super.onDestroy();
	}

	/***
	 * 注销对象
	 */
	protected abstract void destroy();
	
	/**
	 * 监听返回
	 * 
	 * @return 是否由当前结点处理
	 */
	@Override
	public boolean onDispatchBack() {
		return false;
	}


	@Override
	public final void showLoadingProgressDialog() {
		showProgressDialog(Canstant.FETCH);
	}

	@Override
	public final void showProgressDialog(String msg) {
		if (!mDetach) {
			try {
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(getActivity());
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
		if (mProgressDialog != null && !mDetach) {
			mProgressDialog.dismiss();
		}
	}

}
