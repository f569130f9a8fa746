package com.torvetra.android.tvme.module.friends.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * 用 TabHost 切换 Fragment
 * <p>
 * 每个 tab 对应一个 Fragment，放在 containerId 指定的容器里；切换时分离旧的、接上新的，
 * 第一次显示时才创建。TabHost 自己的内容区只放空 View。
 */
public class TabManager implements TabHost.OnTabChangeListener {

	private final FragmentActivity mActivity;

	private final TabHost mTabHost;

	private final int mContainerId;

	private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();

	private TabInfo mLastTab;

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}

	/** TabHost 内容区的空 View */
	private static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	/**
	 * 第一个 tab 加入时 TabHost 就会回调切换，所以这里先接管监听
	 */
	public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
		mActivity = activity;
		mTabHost = tabHost;
		mContainerId = containerId;
		mTabHost.setOnTabChangedListener(this);
	}

	/**
	 * 加入 tab
	 * 
	 * @param tabSpec tab，其 tag 也是 Fragment 的 tag
	 * @param clss Fragment 类
	 * @param args Fragment 参数，可为 null
	 */
	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// The tab content is an empty View; the fragments appear in mContainerId instead.
		tabSpec.setContent(new DummyTabFactory(mActivity));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clss, args);

		// 之前留下的同 tag Fragment（如恢复状态时）先分离，初始时 tab 都未显示
		FragmentManager fm = mActivity.getSupportFragmentManager();
		// After the activity is recreated, the FragmentManager already holds fragments under these
		// tags. Reusing them avoids stacking a second copy.
		info.fragment = fm.findFragmentByTag(tag);
		// Detaching here leaves onTabChanged as the only place that attaches the current fragment.
		if (info.fragment != null && !info.fragment.isDetached()) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.detach(info.fragment);
			ft.commit();
		}

		// A repeated tag replaces the earlier TabInfo.
		mTabs.put(tag, info);
		mTabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		TabInfo newTab = mTabs.get(tabId);
		// TabHost can report the tab that is already current; in that case nothing is redone.
		if (mLastTab == newTab) {
			return;
		}
		// commit() throws IllegalStateException if it runs after the activity has saved its state.
		FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
		if (mLastTab != null && mLastTab.fragment != null) {
			ft.detach(mLastTab.fragment);
		}
		// For an unknown tabId the old fragment is still detached and nothing is shown.
		if (newTab != null) {
			if (newTab.fragment == null) {
				// The fragment is created on first display, with args as its arguments. Its tag
				// equals the tab tag, so addTab can find it again after recreation.
				newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
				ft.add(mContainerId, newTab.fragment, newTab.tag);
			} else {
				ft.attach(newTab.fragment);
			}
		}
		mLastTab = newTab;
		// 可能在另一个 Fragment 的生命周期中调用，不能立即执行，只提交
		ft.commit();
	}
}
