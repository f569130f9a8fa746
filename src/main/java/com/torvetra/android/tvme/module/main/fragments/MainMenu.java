/*
 * Side-menu fragment that fills its list from Utils.createFragment through a MenuAdapter, and
 * adjusts the login-dependent entry at position 9 when the host activity calls reFreshMenu.
 */
package com.torvetra.android.tvme.module.main.fragments;

import android.os.Bundle;
import android.widget.ListView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.main.Utils;
import com.torvetra.android.tvme.module.main.adapter.MenuAdapter;
import com.torvetra.android.tvme.module.main.bean.NXMenu;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseFramgment;

import java.util.ArrayList;

@Layout(R.layout.view_main_menu)
public class MainMenu extends BaseFramgment {

	private MenuAdapter adapter;

	private ArrayList<NXMenu> menus;

	@FindById(R.id.listView)
	private ListView mListView;

	@Override
	protected void destroy() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		menus = Utils.createFragment();
		adapter = new MenuAdapter(mContext, R.layout.menu_list_item, menus);
		mListView.setAdapter(adapter);
		adapter.setOnItemClick(mListView);
	}

	/**
	 * Forwards the selected position to the adapter; ignored before onActivityCreated has built
	 * it.
	 */
	public void menuSwitch(int position) {
		if (adapter != null) {
			adapter.menuSwitch(position);
		}
	}

	/**
	 * Position 9 holds the login-dependent entry. When logged out, it is removed; when logged in,
	 * the Utils.getLoginModel entry is added at 9 unless item 9 already has the same nameRes. This
	 * relies on onActivityCreated having set adapter.
	 */
	public void reFreshMenu() {
		if (!ShareTools.CheckLogin(mContext)) {
			adapter.remove(9);
		} else {
			NXMenu LoginMenu = Utils.getLoginModel();
			NXMenu menu = adapter.getItem(9);
			if (LoginMenu.nameRes != menu.nameRes) {
				adapter.add(9, LoginMenu);
			}
		}
	}

}
