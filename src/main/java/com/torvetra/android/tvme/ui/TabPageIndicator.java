/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps tab
 * selection in step with a ViewPager. It registers itself as the pager's page-change listener and
 * forwards each callback to an optional outer listener, so that listener must be given here rather
 * than on the pager. Tabs are rebuilt only by notifyDataSetChanged. Clicking a tab only moves the
 * pager, and the pager's onPageSelected then selects and centres that tab.
 */
package com.torvetra.android.tvme.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 页签指示器：每一页一个页签，标题取自 ViewPager 适配器的 getPageTitle，点页签翻到该页，翻页时选中对应页签。
 */
public class TabPageIndicator extends android.widget.HorizontalScrollView implements PageIndicator {

	/** 选中页签的文字颜色 */
	private static final int COLOR_SELECTED = 0xff25aaff;

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context) {
		super(context);
		init(context);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setHorizontalScrollBarEnabled(false);
		// 页签放得下时平分宽度，放不下时横向滚动
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Width WRAP_CONTENT lets the row grow past the view and scroll.
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing and keeps the existing tabs.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Detaches from the old pager so it stops driving these tabs.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs a bound pager; calling this before setViewPager throws NullPointerException.
		mViewPager.setCurrentItem(item);
		// Selects the tab here too rather than relying only on the pager's onPageSelected
		// callback.
		selectTab(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 按适配器当前的页数和标题重建页签(绑定前须先给 ViewPager 设好适配器)
	 */
	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		// Throws NullPointerException if no pager is bound yet.
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			// A null title gives a tab with an empty label.
			addTab(i, title == null ? "" : title);
		}
		// Selection is applied again because the new tabs start unselected.
		selectTab(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void addTab(final int index, CharSequence text) {
		TextView tab = new TextView(getContext());
		tab.setText(text);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine(true);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// 10 dp in pixels for the current density; for example, density 2.0 gives 20 px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		tab.setPadding(pad, pad, pad, pad);
		// The selected state uses COLOR_SELECTED. The empty state set matches every other state
		// and keeps the tab's default colour, which is read before this call replaces it.
		tab.setTextColor(new ColorStateList(
				new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
				new int[] { COLOR_SELECTED, tab.getCurrentTextColor() }));
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only moves the pager; the tab is selected when onPageSelected comes back.
				mViewPager.setCurrentItem(index);
			}
		});
		// Zero width with weight 1 gives every tab an equal share of the row.
		mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	/**
	 * 选中第 item 个页签，并把它滚到可见区域中间
	 */
	private void selectTab(int item) {
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			// Marks only the matching tab, so an out-of-range item leaves every tab unselected.
			mTabLayout.getChildAt(i).setSelected(i == item);
		}
		// Out-of-range items, such as -1 or any item when there are no tabs, skip the scrolling.
		if (item >= 0 && item < count) {
			final View tab = mTabLayout.getChildAt(item);
			// Posted so it runs after layout, when the tab's left edge and width are measured.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab. For example, a tab at left 600 with width 200 in a 1000 px
					// view scrolls to 600 - 400 = 200; smoothScrollTo clamps targets that lie out
					// of range.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Tabs are updated before the outer listener runs, so it sees the new selection.
		selectTab(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
