/*
 * Lists TopType entries as single-line rows showing each description. Count and items are read
 * from the list given to the constructor, and rows are reused through a Helper stored as the view
 * tag.
 */
package com.torvetra.android.tvme.module.hottv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.TopTypes;

import java.util.ArrayList;
import java.util.List;

public class TvProgramAdapter extends ArrayAdapter<TopTypes.TopType> {
	private Context context;
	private List<TopTypes.TopType> toptypeList;

	private LayoutInflater mInflater;

	int mGalleryItemBackground;

	public TvProgramAdapter(Context context, ArrayList<TopTypes.TopType> data) {
		super(context, R.layout.frag_hottv_listview_item, data);
		this.context = context;
		toptypeList = data;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0, so the list shows no rows rather than failing here.
		return toptypeList != null ? toptypeList.size() : 0;
	}

	@Override
	public TopTypes.TopType getItem(int position) {
		return toptypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Helper helper;
		if (convertView == null) {
			helper = new Helper();
			convertView = mInflater.inflate(R.layout.frag_hottv_listview_item, null);
			helper.hottv_listview_item_name = (TextView) convertView.findViewById(R.id.hottv_listview_item_name);
			convertView.setTag(helper);
		} else {
			helper = (Helper) convertView.getTag();
		}

		// This is the same lookup getItem does; a null entry leaves the row text from its previous
		// use.
		TopTypes.TopType toptype = toptypeList.get(position);
		if (toptype != null) {
			helper.hottv_listview_item_name.setText(toptype.description);
		}
		return convertView;
	}

	class Helper {
		TextView hottv_listview_item_name;
	}
}
