package com.torvetra.android.tvme.module.home.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.home.adapter.DashBoardAdapter;
import com.torvetra.android.tvme.module.main.Utils;
import com.torvetra.android.tvme.module.main.bean.NXMenu;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseFramgment;

import java.util.ArrayList;

/**
 * 首页：电视、热播、电影、明星四个入口
 */
@Layout(R.layout.frag_home)
public class HomeFragment extends BaseFramgment implements AdapterView.OnItemClickListener {

	@FindById(R.id.home_grid)
	private GridView mGrid;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ArrayList<NXMenu> menus = new ArrayList<NXMenu>();
		// HOME_GRID_TITLES sets the item count. HOME_GRID_ICONS, and HOME_GRID_FRAGMENTS in
		// onItemClick, must be at least as long.
		for (int i = 0; i < Utils.HOME_GRID_TITLES.length; i++) {
			menus.add(new NXMenu(null, Utils.HOME_GRID_TITLES[i], Utils.HOME_GRID_ICONS[i]));
		}
		mGrid.setAdapter(new DashBoardAdapter(mContext, R.layout.frag_home_grid_item, menus));
		mGrid.setOnItemClickListener(this);
	}

	/**
	 * 点击入口，切换到对应栏目
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A non-AppMain activity or a bad index is only logged, so the click then does nothing.
		try {
			// position indexes the same three arrays used to build the grid, so their orders must
			// match.
			NXMenu menu = Utils.getFragmentModel(Utils.HOME_GRID_FRAGMENTS[position],
					Utils.HOME_GRID_TITLES[position], Utils.HOME_GRID_ICONS[position]);
			((AppMain) getActivity()).switchContent(menu);
		} catch (Exception e) {
			Logger.e(TAG, e.getLocalizedMessage());
		}
	}

	@Override
	protected void destroy() {
	}
}
