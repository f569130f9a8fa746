/*
 * Shows one photo per performer in a gallery, binding each Performer's fileurl into a single
 * ImageView that is stretched to fill the cell. Recycled cells are reused through a Helper stored
 * as the view tag.
 */
package com.torvetra.android.tvme.module.hottv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.PerformerList;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;

public class PerformerPhotoAdapter extends NXAdapter<PerformerList.Performer> {

	private LayoutInflater mInflater;

	int mGalleryItemBackground;

	public PerformerPhotoAdapter(Context context, ArrayList<PerformerList.Performer> data) {
		super(context, R.layout.frag_hottv_statephotogallery_item, data);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Helper helper;
		if (convertView == null) {
			helper = new Helper();
			convertView = mInflater.inflate(R.layout.frag_hottv_statephotogallery_item, null);
			helper.hottv_statephotogallery_item_image = (ImageView) convertView.findViewById(R.id.hottv_statephotogallery_item_image);
			convertView.setTag(helper);
		} else {
			// Recycled views come only from this method, so the tag is always the Helper set in
			// the branch above.
			helper = (Helper) convertView.getTag();
		}

		PerformerList.Performer p = getItem(position);
		if (p != null) {
			load(p.fileurl, helper.hottv_statephotogallery_item_image, null, null);
			// FIT_XY scales width and height independently to the view bounds, so a photo whose
			// ratio differs from the cell is stretched rather than cropped or letterboxed.
			helper.hottv_statephotogallery_item_image.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return convertView;
	}

	class Helper {
		ImageView hottv_statephotogallery_item_image;
	}
}
