/*
 * Fills a grid with square image cells for PicFile items and reuses recycled cells through a
 * Helper in the row tag. Each ImageView is also tagged with the PicFile it currently shows.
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

public class StateGridAdapter extends NXAdapter<PicFile> {
	private LayoutInflater mInflater;
	public int total_num;
	
	public StateGridAdapter(Context context, ArrayList<PicFile> data) {
		super(context, R.layout.frag_hottv_stategrid_item, data);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final Helper helper;
		if (convertView == null) {
			helper = new Helper();
			// Inflating against parent without attaching lets the root's layout attributes apply
			// within the grid.
			convertView = mInflater.inflate(R.layout.frag_hottv_stategrid_item, parent, false);
			helper.hottv_stategrid_item_image = (ImageView) convertView.findViewById(R.id.hottv_stategrid_item_image);
			convertView.setTag(helper);
		} else {
			helper = (Helper) convertView.getTag();
		}
		PicFile picfile = getItem(position);
		if (picfile != null) {
			// The ImageView's own tag holds the bound PicFile, separate from the Helper on
			// convertView. It is replaced on every non-null bind, so a reused cell does not keep
			// an earlier item's file.
			helper.hottv_stategrid_item_image.setTag(picfile);
			load(picfile.fileurl, helper.hottv_stategrid_item_image, null, ImageTools.ImageType.SQUARE);
		}
		return convertView;
	}

	class Helper {
		ImageView hottv_stategrid_item_image;
	}
}
