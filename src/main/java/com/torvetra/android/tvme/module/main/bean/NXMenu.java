/*
 * Menu entry pairing a content fragment with name and icon resource ids; AppMain shows nameRes as
 * the header title, and MainMenu compares entries by it.
 */
package com.torvetra.android.tvme.module.main.bean;

import android.support.v4.app.Fragment;

public class NXMenu {

	public Fragment fragment;

	public int nameRes;

	public int iconRes;
	
	public NXMenu(){
		
	}

	public NXMenu(Fragment fragment, int nameRes, int iconRes) {
		this.fragment = fragment;
		this.nameRes = nameRes;
		this.iconRes = iconRes;
	}

}
