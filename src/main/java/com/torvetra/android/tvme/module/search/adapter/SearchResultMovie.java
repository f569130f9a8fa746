/*
 * List adapter for movie search results: each row shows the Event's name and its picture from
 * picfileurl, loaded through NXAdapter's load as a square image.
 */
package com.torvetra.android.tvme.module.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;

public class SearchResultMovie extends NXAdapter<Event> {
	
    private LayoutInflater mInflater;
    
	public SearchResultMovie(Context context, ArrayList<Event> objects) {
		super(context,R.layout.search_item, objects);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row views are looked up once and kept in a Helper tag; recycled rows only rebind the
		// title and image.
		if(convertView == null){
			final Helper helper = new Helper();
			convertView = mInflater.inflate(R.layout.search_item,null);
			helper.icon = (ImageView)convertView.findViewById(R.id.search_item_icon);
			helper.title = (TextView)convertView.findViewById(R.id.search_item_title);
			convertView.setTag(helper);
		}
		Helper helper = (Helper) convertView.getTag();
		Event movie = getItem(position);
		helper.title.setText(movie.eventname);
		load(movie.picfileurl,helper.icon,null,ImageTools.ImageType.SQUARE);
		return convertView;
	}
	
	class Helper{
		ImageView icon;
		TextView title;
	}

}
