package com.torvetra.android.common.utils;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * 设备相关的布局工具
 */
public class DeviceUtil {

	/**
	 * 把 count 项排成 rows 行的横向网格：每项宽为屏宽的三分之一，间距取 spacingRes，
	 * 网格本身加宽到放得下所有列，以便横向滚动（HorizontalScrollView 不限子视图的宽，外层容器的宽不起作用）
	 */
	public static void setUpGrid(Resources res, int spacingRes, int rows, int count,
			LinearLayout container, GridView grid) {
		int spacing = res.getDimensionPixelSize(spacingRes);
		int itemWidth = res.getDisplayMetrics().widthPixels / 3;
		// This is ceiling division, so 7 items in 2 rows need 4 columns. rows must be at least 1.
		int columns = (count + rows - 1) / rows;
		ViewGroup.LayoutParams lp = grid.getLayoutParams();
		// In that example the grid becomes 4 × (itemWidth + spacing) wide.
		lp.width = columns * (itemWidth + spacing);
		grid.setLayoutParams(lp);
		grid.setColumnWidth(itemWidth);
		grid.setHorizontalSpacing(spacing);
		// NO_STRETCH keeps each column at itemWidth so the computed grid width is not
		// redistributed.
		grid.setStretchMode(GridView.NO_STRETCH);
		grid.setNumColumns(columns);
	}
}
