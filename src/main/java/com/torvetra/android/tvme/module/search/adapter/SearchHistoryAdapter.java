/*
 * List adapter for the search-history dropdown: each row shows a saved query's display text beside
 * a fixed history icon.
 */
package com.torvetra.android.tvme.module.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.SearchHistory;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;

public class SearchHistoryAdapter extends NXAdapter<SearchHistory> {

    public SearchHistoryAdapter(Context context, int textViewResourceId,ArrayList<SearchHistory> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Views found on first inflation are kept in a Helper stored as the row's tag, so recycled
    	// rows skip findViewById. The row layout is always layout_search_history_item, whatever
    	// resource id the constructor received.
    	Helper helper;
    	if(convertView == null){
    		helper = new Helper();
    		convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_history_item, null);
    		helper.icon = (ImageView) convertView.findViewById(R.id.search_item_icon);
    		helper.history_item_display = (TextView)convertView.findViewById(R.id.search_item_title);
    		convertView.setTag(helper);
    	}else{
    		helper = (Helper) convertView.getTag();
    	}
    	final SearchHistory history = getItem(position);
    	helper.history_item_display.setText(history.display);
    	helper.icon.setImageResource(R.drawable.main_menu_history_selector);
        return convertView;
    }
	class Helper{
        ImageView icon;
    	TextView history_item_display;
    }
}
