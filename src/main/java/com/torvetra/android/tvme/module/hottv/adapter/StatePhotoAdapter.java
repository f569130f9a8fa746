/*
 * Shows PicFile photos in a gallery, one stretched ImageView per item. Recycled cells are reused
 * through a Helper kept in the view tag, and each fileurl goes to the inherited load with null for
 * the trailing arguments.
 */
package com.torvetra.android.tvme.module.hottv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.PicFile;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;

public class StatePhotoAdapter extends NXAdapter<PicFile> {

	private LayoutInflater mInflater;

	int mGalleryItemBackground;

	public StatePhotoAdapter(Context context, ArrayList<PicFile> data) {
		super(context, R.layout.frag_hottv_statephotogallery_item, data);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Helper helper;
		if (convertView == null) {
			helper = new Helper();
			// With no parent, the item layout's root layout attributes are dropped and the
			// gallery's default params apply to the cell.
			convertView = mInflater.inflate(R.layout.frag_hottv_statephotogallery_item, null);
			helper.hottv_statephotogallery_item_image = (ImageView) convertView.findViewById(R.id.hottv_statephotogallery_item_image);
			convertView.setTag(helper);
		} else {
			helper = (Helper) convertView.getTag();
		}

		PicFile p = getItem(position);
		// For a null PicFile neither the image nor the scale type is touched, so a recycled cell
		// keeps its earlier photo.
		if (p != null) {
			load(p.fileurl, helper.hottv_statephotogallery_item_image, null, null);
			helper.hottv_statephotogallery_item_image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return convertView;
	}

	class Helper {
		ImageView hottv_statephotogallery_item_image;
	}
}
