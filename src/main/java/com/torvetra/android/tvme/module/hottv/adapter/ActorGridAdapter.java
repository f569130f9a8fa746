/*
 * Fills a grid with one image cell per PicFile. Recycled cells are reused through a Helper stored
 * as the view tag, and each file URL goes to the inherited load with the SQUARE image type.
 */
package com.torvetra.android.tvme.module.hottv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.PicFile;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;

public class ActorGridAdapter extends NXAdapter<PicFile> {
	private LayoutInflater mInflater;
	public int total_num;
	
	public ActorGridAdapter(Context context, ArrayList<PicFile> data) {
		super(context, R.layout.frag_hottv_stategrid_item, data);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final Helper helper;
		if (convertView == null) {
			helper = new Helper();
			// The cell is inflated against parent without being attached, so the root's layout
			// attributes are resolved for the grid while the grid adds the cell itself.
			convertView = mInflater.inflate(R.layout.frag_hottv_stategrid_item, parent, false);
			helper.hottv_stategrid_item_image = (ImageView) convertView.findViewById(R.id.hottv_stategrid_item_image);
			convertView.setTag(helper);
		} else {
			// A recycled view always came from this method, so its tag is a Helper; a view
			// carrying any other tag would fail this cast.
			helper = (Helper) convertView.getTag();
		}
		PicFile p = getItem(position);
		if (p != null) {
			load(p.fileurl, helper.hottv_stategrid_item_image, null, ImageTools.ImageType.SQUARE);
		}

		return convertView;
	}
	
	class Helper {
		ImageView hottv_stategrid_item_image;
	}
}
