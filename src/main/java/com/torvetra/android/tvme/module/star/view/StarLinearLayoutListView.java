/*
 * Lays out every item of an Adapter as a plain child of this LinearLayout, with no recycling or
 * scrolling of its own. setAdapter stores the adapter and rebuilds all children at once.
 */
package com.torvetra.android.tvme.module.star.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.List;

/**
 * 使用线性布局实现ListView
 */
public class StarLinearLayoutListView extends LinearLayout {
	private Adapter adapter;
	private static final String TAG = StarLinearLayoutListView.class.getSimpleName();

	public StarLinearLayoutListView(Context context) {
		super(context);
	}

	public StarLinearLayoutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list argument is not kept; this acts like the single-context constructor.
	 */
	public StarLinearLayoutListView(Context context,List<? extends Serializable> filters) {
		super(context);
	}

	private void initListView() {
		// 记得在再次设置了adapter之后 ,把之前的数据都移除掉
		removeAllViewsInLayout();

		// 然后获取到所有的数据,添加到布局上
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each view is built with a null convertView and a null parent, so every item is a
			// fresh view. Null views are simply left out.
			View view = adapter.getView(i, null, null);
			if (view != null) {
				addView(view);
			}
		}
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// No data observer is registered, so later changes to the adapter's data appear only after
		// setAdapter is called again.
		initListView();
	}
}
