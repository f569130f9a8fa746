/*
 * Builds gallery cells that show an Event's picture and name, reusing recycled cells through a
 * Helper kept in the view tag. The picture URL goes to the inherited load with null for both
 * trailing arguments.
 */
package com.torvetra.android.tvme.module.hottv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;

public class FlowGalleryAdapter extends NXAdapter<Event> {
	private LayoutInflater mInflater;

	int mGalleryItemBackground;

	public FlowGalleryAdapter(Context context, ArrayList<Event> data) {
		super(context, R.layout.frag_hottv_gallery_item, data);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final Helper helper;
		if (convertView == null) {
			helper = new Helper();
			// With no parent given, the layout attributes on the root of the item layout are not
			// applied, and the cell takes whatever layout params the gallery gives it.
			convertView = mInflater.inflate(R.layout.frag_hottv_gallery_item,
					null);
			helper.hottv_gallery_item_image = (ImageView) convertView
					.findViewById(R.id.hottv_gallery_item_image);
			helper.hottv_gallery_item_name = (TextView) convertView
					.findViewById(R.id.hottv_gallery_item_name);
			convertView.setTag(helper);
		} else {
			helper = (Helper) convertView.getTag();
		}
		Event movie = getItem(position);
		// A null Event leaves the cell untouched, so a recycled cell keeps the picture and name it
		// last showed.
		if (movie != null) {
			load(movie.picfileurl, helper.hottv_gallery_item_image, null, null);
			helper.hottv_gallery_item_name.setText(movie.eventname);
		}
		
		return convertView;
	}

	class Helper {
		ImageView hottv_gallery_item_image;
		TextView hottv_gallery_item_name;
	}
}
