/*
 * Static helpers that set up an Activity's shared header bar by view ID: the title text, button
 * backgrounds and visibility, a back button that finishes the Activity, and a share button. Each
 * looks up views in the Activity it is given, and most of them skip quietly when a view is absent.
 */
package com.torvetra.android.tvme.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.sns.bean.ShareObject;
import com.torvetra.android.tvme.module.sns.utils.SNSTools;

public class HeaderHelper {

	/**
	 * 设置header title
	 * @param a
	 * @param title
	 */
	public static void setTitle( final Activity a, String title){
		TextView t = (TextView) a.findViewById(R.id.header_title);
		if(t != null){
			t.setText(title);
		}
	}

	/**
	 * 获取header title
	 * @param a
	 */
	public static String getTitle( final Activity a ){
		TextView t = (TextView) a.findViewById(R.id.header_title);
		// Returns an empty string when the layout has no title view.
		String title = "";
		if(t != null){
			title = t.getText().toString();
		}
		return title;
	}

	/**
	 * 初始化header的按钮状态
	 * @param a
	 * @param menuID
	 * @param menuRes
	 */
	public static void initheader(Activity a, int menuID, int menuRes){
		// The two divider IDs are only made visible, with no null check. Any other ID is treated
		// as an ImageButton, given menuRes as its background and shown.
		if(menuID == R.id.header_left_divider || menuID == R.id.header_right_divider ){
			View vv = a.findViewById(menuID);
			vv.setVisibility(View.VISIBLE);
		} else{
			ImageButton ibtn = (ImageButton) a.findViewById(menuID);
			if(ibtn != null){
				ibtn.setBackgroundResource(menuRes);
				ibtn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 初始化返回按钮
	 * @param a
	 */
	public static void initBack( final Activity a){
		final View btnBack = a.findViewById(R.id.header_left);
		if(btnBack != null){
			btnBack.setBackgroundResource(R.drawable.header_menu_back_selector);
			btnBack.setVisibility(View.VISIBLE);
			btnBack.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View arg0) {
					// Prevents finish being called again when the button is tapped while the
					// Activity is already closing.
					if(!a.isFinishing()){
						a.finish();
					}
				}
			});
		}
	}

	/**
	 * 隐藏header按钮
	 * @param a
	 * @param menuID
	 */
	public static void hide(Activity a, int... menuID){
		// With no IDs passed, the loop does nothing, and IDs with no matching view are skipped.
		for(int i=0; i<menuID.length; i++){
			View v = a.findViewById(menuID[i]);
			if(v != null){
				v.setVisibility(View.GONE);
			}
		}
	}

	public static void share( final Activity a, final ShareObject object){
		final View btn = a.findViewById(R.id.header_right1);
		if  (btn != null)
		{
			btn.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// Every tap passes the object captured when share was called, so sharing a
					// different object needs another call.
					SNSTools.getInstance(a).showShare( false, null, object );
				}
			});
		}
	}

}
