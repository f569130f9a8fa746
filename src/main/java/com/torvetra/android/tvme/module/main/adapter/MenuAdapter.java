/*
 * Backs the main menu list. It renders each NXMenu's icon and title and handles clicks by
 * switching the content shown in AppMain. Items live in a private LinkedList copy that getCount
 * and getItem read, and add, addAll and remove edit that copy and refresh the view. A click first
 * runs menuSwitch and then reports a statistic event keyed by position.
 */
package com.torvetra.android.tvme.module.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.favorites.fragments.FavoritesFragment;
import com.torvetra.android.tvme.module.friends.fragments.FriendsFragment;
import com.torvetra.android.tvme.module.main.bean.NXMenu;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.module.reserva.fragments.OrderFragment;
import com.torvetra.android.tvme.module.user.activitys.Login;
import com.torvetra.android.tvme.shared.dialog.LoginDialog;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.utils.StatisticTools;

import java.util.ArrayList;
import java.util.LinkedList;

public class MenuAdapter extends ArrayAdapter<NXMenu> implements
		AdapterView.OnItemClickListener {

	/**
	 * Statistic event ids indexed by menu position, one per menu item; position 2 sends "11003".
	 */
	private static String[] MAIN_MENU_EVENT = { "11001", "11002", "11003",
			"11004", "11005", "11006", "11007", "11008", "11009", "11010",
			"11011" };

	/**
	 * Copy of the constructor's list; display reads this instead of ArrayAdapter's own storage.
	 */
	private LinkedList<NXMenu> lists;
	int mLayoutRid;
	public Context context;

	public MenuAdapter(Context context, int textViewResourceId,
			ArrayList<NXMenu> objects) {
		super(context, textViewResourceId, objects);
		mLayoutRid = textViewResourceId;
		this.context = context;
		this.lists = new LinkedList<NXMenu>(objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuHolder holder;
		// New rows are inflated once and their child views cached in a MenuHolder tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(mLayoutRid, null);
			holder = new MenuHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.menu_item_icon);
			holder.title = (TextView) convertView
					.findViewById(R.id.menu_item_title);
			convertView.setTag(holder);
		} else {
			holder = (MenuHolder) convertView.getTag();
		}

		NXMenu item = getItem(position);

		holder.icon.setImageResource(item.iconRes);

		holder.title.setText(item.nameRes);

		return convertView;
	}

	public void setOnItemClick(AbsListView listView) {
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		menuSwitch(position);
		// position must stay below 11, the length of MAIN_MENU_EVENT.
		StatisticTools.onEvent(context, MAIN_MENU_EVENT[position]);
	}

	public void menuSwitch(int position) {

		NXMenu item = getItem(position);

		if (item == null)
			return;

		// Nothing happens unless the adapter's context is an AppMain activity.
		if (context instanceof AppMain) {
			Fragment fragment = item.fragment;
			if (fragment != null) {
				AppMain appMain = (AppMain) context;
				if ((fragment instanceof FriendsFragment)
						|| (fragment instanceof OrderFragment)
						|| (fragment instanceof FavoritesFragment)) {
					// For the friends, order and favorites fragments, a true result from
					// CheckLogin creates a LoginDialog and the current content stays put.
					if (ShareTools.CheckLogin(context)) {
						new LoginDialog(context);
					} else
						appMain.switchContent(item);
				} else {
					appMain.switchContent(item);

				}
			} else {
				// An entry without a fragment, the login slot, launches Login for a result with
				// request code 2.
				Intent intent = new Intent(context, Login.class);
				((Activity) context).startActivityForResult(intent, 2);
			}
		}
	}

	class MenuHolder {
		ImageView icon;
		TextView title;
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public NXMenu getItem(int position) {
		return lists == null ? null : lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * location must lie between 0 and the current size.
	 */
	public void add(int location, NXMenu object) {
		lists.add(location, object);
		notifyDataSetChanged();
	}

	/**
	 * Creates the list when it is null, otherwise appends, then refreshes the view either way.
	 */
	public void addAll(ArrayList<NXMenu> objects) {
		if (lists == null)
			lists = new LinkedList<NXMenu>(objects);
		else
			lists.addAll(objects);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		if (lists != null && lists.size() > position + 1) {
			lists.remove(position);
			notifyDataSetChanged();
		}
	}
}
