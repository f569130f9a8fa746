/*
 * Shows Star search results as list rows built from the search_item layout. Each row shows the
 * star's name and a square image taken from the star's fileurl. Recycled rows carry their view
 * holder in the tag, so the child views are looked up only once per inflated row.
 */
package com.torvetra.android.tvme.module.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;

public class SearchResultStar extends NXAdapter<Star> {

	private LayoutInflater mInflater;
	/**
	 * Passes the search_item layout and the list to NXAdapter, and keeps an inflater from the
	 * context for getView.
	 */
	public SearchResultStar(Context context, ArrayList<Star> objects) {
		super(context, R.layout.search_item, objects);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Helper helper = null;
		// Only a new row is inflated and searched with findViewById. A recycled convertView
		// already holds its Helper in the tag.
		if(convertView == null){
			helper = new Helper();
			convertView = mInflater.inflate(R.layout.search_item, null);
			helper.icon = (ImageView) convertView.findViewById(R.id.search_item_icon);
			helper.title = (TextView) convertView.findViewById(R.id.search_item_title);
			convertView.setTag(helper);
		} else {
			helper = (Helper) convertView.getTag();
		}
		
		Star star = getItem(position);
		helper.title.setText(star.name);
		// The icon is filled through the inherited load call with the star's fileurl and the
		// SQUARE image type, while the title is set directly.
		load(star.fileurl, helper.icon, null,ImageTools.ImageType.SQUARE);
		return convertView;
	}

	/**
	 * Holds the two child views of one inflated row so that binding a reused row needs no lookups.
	 */
	class Helper {
		ImageView icon;
		TextView title;
	}

}
