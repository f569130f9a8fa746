/*
 * Base for Sherlock list fragments, built like BaseFramgment: the view comes from class
 * annotations, and mDetach, cleared on attach and set on detach and destroy, controls whether a
 * progress dialog on the hosting activity is shown or dismissed.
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

import com.actionbarsherlock.app.SherlockListFragment;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.ui.annotation.AnnotationUtils;

public abstract class BaseListFramgment extends SherlockListFragment implements UIInterface{
	
	/***
	 * 上下文
	 */
	public Context mContext;

	/**
	 * 日志标记
	 */
	public String TAG;

	/**
	 * 加载数据对话框
	 */
	private ProgressDialog mProgressDialog;
	

	// -------------- 扩展属性 ----------------------
	public boolean mDetach = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TAG = getClass().getSimpleName();
		mContext = getActivity();
		// This replaces the list fragment's default view, so the annotated layout needs a ListView
		// with id android.R.id.list for the list methods; with no Layout annotation null is
		// returned.
		View view =  AnnotationUtils.initViews(BaseListFramgment.this, inflater,container);
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		mDetach = false;
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// While detached, showProgressDialog and dismissProgressDialog both do nothing.
		mDetach = true;

		super.onDetach();
	}


	@Override
	public void onDestroy() {
		// 移除或替换时关掉还在显示的进度框
		dismissProgressDialog();
		// Raised only after the dismiss above, which would otherwise be skipped.
		mDetach = true;

		destroy();
		
		super.onDestroy();
	}
	
	/***
	 * 销毁
	 */
	protected abstract void  destroy();

	@Override
	public boolean onDispatchBack() {
		// False means back is not handled here and is left to the caller.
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
