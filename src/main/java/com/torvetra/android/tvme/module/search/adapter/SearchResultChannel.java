/*
 * List adapter for channel search results: each row shows the channel name and its logo, fetched
 * from logourl through NXAdapter's load.
 */
package com.torvetra.android.tvme.module.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.Channel;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;

public class SearchResultChannel extends NXAdapter<Channel>{
	
    private LayoutInflater mInflater;
    
	public SearchResultChannel(Context context,ArrayList<Channel> sets) {
		super(context,R.layout.search_item_channel,sets);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row gets a Helper holding its views as its tag, and recycled rows already carry
		// one, so the tag lookup below works in both cases.
		if(convertView == null){
			final Helper helper = new Helper();
			convertView = mInflater.inflate(R.layout.search_item_channel,null);
			helper.channel_logo = (ImageView)convertView.findViewById(R.id.search_item_icon);
			helper.channel_name = (TextView)convertView.findViewById(R.id.search_item_title);
			convertView.setTag(helper);
		}
		Helper helper = (Helper) convertView.getTag();
		Channel channel = getItem(position);
		helper.channel_name.setText(channel.channelname);
		// Both trailing arguments are null here, whereas the movie adapter passes a square image
		// type.
		load(channel.logourl,helper.channel_logo,null,null);
		return convertView;
	}
	
	
	class Helper{
		TextView channel_name;
		ImageView channel_logo;
	}

}
