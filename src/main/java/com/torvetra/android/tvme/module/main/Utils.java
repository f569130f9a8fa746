/*
 * Holds the static tables for the main menu and home grid, and turns the menu tables into NXMenu
 * items. MAIN_MENU_ICONS, MAIN_MENU_TITLES and MAIN_MENU_FRAGMENTS are parallel arrays indexed by
 * menu position. createFragment walks them together and asks getFragmentModel to instantiate each
 * fragment class. A null class slot becomes the login entry built by getLoginModel.
 */
package com.torvetra.android.tvme.module.main;

import android.support.v4.app.Fragment;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.favorites.fragments.FavoritesFragment;
import com.torvetra.android.tvme.module.friends.fragments.FriendsFragment;
import com.torvetra.android.tvme.module.history.fragments.HistoryFragment;
import com.torvetra.android.tvme.module.home.fragments.HomeFragment;
import com.torvetra.android.tvme.module.hottv.fragments.HotTVFragment;
import com.torvetra.android.tvme.module.main.bean.NXMenu;
import com.torvetra.android.tvme.module.moviemeg.fragments.MovieFragment;
import com.torvetra.android.tvme.module.reserva.fragments.OrderFragment;
import com.torvetra.android.tvme.module.settings.fragments.SettingsFragment;
import com.torvetra.android.tvme.module.star.fragments.StarFragment;
import com.torvetra.android.tvme.module.tv.fragments.TVFragment;
import com.torvetra.android.ui.app.BaseFramgment;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class Utils {
	public static final String TAG = "NXMENU";

	/**
	 * Eleven entries, in the same order as MAIN_MENU_TITLES and MAIN_MENU_FRAGMENTS; a reorder
	 * here must be mirrored in both.
	 */
	public static final int[] MAIN_MENU_ICONS = {
			R.drawable.main_menu_home_selector,
			R.drawable.main_menu_tv_selector, R.drawable.main_menu_hot_tv_selector,
			R.drawable.main_menu_movie_info_selector,
			R.drawable.main_menu_star_selector,R.drawable.main_menu_friends_selector,
			R.drawable.main_menu_favorites_selector,
			R.drawable.main_menu_history_selector,
			R.drawable.main_menu_reserva_selector,
			R.drawable.main_menu_login_selector,
			R.drawable.main_menu_setting_selector };

	public static final int[] MAIN_MENU_TITLES = { R.string.main_menu_home,
			R.string.main_menu_tv ,R.string.main_menu_hot_tv, 
			R.string.main_menu_move_info,
			R.string.main_menu_star, R.string.main_menu_friends,
			R.string.main_menu_favorites, R.string.main_menu_history,
			R.string.main_menu_reserva, R.string.main_menu_login,
			R.string.main_menu_settings};
	
	/**
	 * Sized to 11 to match the title and icon arrays; the static block fills every slot except 9.
	 */
	public static Class<? extends BaseFramgment>[] MAIN_MENU_FRAGMENTS = (Class<? extends BaseFramgment>[])new Class[11] ;

	static {
		MAIN_MENU_FRAGMENTS[0] = HomeFragment.class;
		MAIN_MENU_FRAGMENTS[1] = TVFragment.class;
		MAIN_MENU_FRAGMENTS[2] = HotTVFragment.class;
		MAIN_MENU_FRAGMENTS[3] = MovieFragment.class;
		MAIN_MENU_FRAGMENTS[4] = StarFragment.class;
		MAIN_MENU_FRAGMENTS[5] = FriendsFragment.class;
		MAIN_MENU_FRAGMENTS[6] = FavoritesFragment.class;
		MAIN_MENU_FRAGMENTS[7] = HistoryFragment.class;
		MAIN_MENU_FRAGMENTS[8] = OrderFragment.class;
		// index 9 (login) has no fragment and stays null
		MAIN_MENU_FRAGMENTS[10] = SettingsFragment.class;
	}

	/**
	 * Home grid icons, titles and fragments are a separate four-entry parallel set covering TV,
	 * hot TV, movie info and star, in that order.
	 */
	public static final int[] HOME_GRID_ICONS = {
			R.drawable.main_menu_tv_selector, R.drawable.main_menu_hot_tv_selector,
			R.drawable.main_menu_movie_info_selector,
			R.drawable.main_menu_star_selector };
	
	public static final int[] HOME_GRID_TITLES = { R.string.main_menu_tv,
			R.string.main_menu_hot_tv, R.string.main_menu_move_info,
			R.string.main_menu_star};
	
	public static Class<? extends BaseFramgment>[] HOME_GRID_FRAGMENTS = (Class<? extends BaseFramgment>[])
	new Class[] {TVFragment.class,HotTVFragment.class, MovieFragment.class,  StarFragment.class};
	
	/**
	 * Builds one NXMenu per title, using index i from all three menu arrays.
	 */
	public static ArrayList<NXMenu> createFragment() {
		ArrayList<NXMenu> mFragmentModels = null;
		try {
			// The list exists before the loop, so the return value is never null. If instantiation
			// fails at index k, the items before k are kept, the rest are skipped, and the
			// exception is only logged.
			mFragmentModels = new ArrayList<NXMenu>();
			for (int i = 0; i < MAIN_MENU_TITLES.length; i++) {
				mFragmentModels.add(getFragmentModel(MAIN_MENU_FRAGMENTS[i],
						MAIN_MENU_TITLES[i], MAIN_MENU_ICONS[i]));
			}
		} catch (Fragment.InstantiationException e) {
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (InstantiationException e) {
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (IllegalArgumentException e) {
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (NoSuchMethodException e) {
			Logger.e(TAG, e.getLocalizedMessage());
		} catch (InvocationTargetException e) {
			Logger.e(TAG, e.getLocalizedMessage());
		}
		return mFragmentModels;
	}

	/**
	 * getConstructor finds only a public no-argument constructor, so each fragment class in the
	 * table needs one, or NoSuchMethodException is thrown.
	 */
	public static NXMenu getFragmentModel(
			Class<? extends Fragment> clazz, int title, int iconRes)
			throws Fragment.InstantiationException, IllegalAccessException,
			NoSuchMethodException, IllegalArgumentException,
			InvocationTargetException, InstantiationException {
		NXMenu fragmentModel = null;
		if (clazz != null) {
			Constructor<? extends Fragment> ct = clazz.getConstructor();
			Fragment fragment = ct.newInstance();
			fragmentModel = new NXMenu(fragment, title, iconRes);
		} else {
			// A null class, as at index 9, yields the login entry with no fragment.
			fragmentModel = getLoginModel();
		}
		return fragmentModel;
	}

	/**
	 * length - 2 is 11 - 2 = 9, the login slot; this relies on login staying the second-to-last
	 * entry.
	 */
	public static NXMenu getLoginModel() {
		return new NXMenu(null, MAIN_MENU_TITLES[MAIN_MENU_TITLES.length - 2],
				MAIN_MENU_ICONS[MAIN_MENU_TITLES.length - 2]);
	}
}
