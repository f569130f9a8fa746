/*
 * Renders recommended Events as rows with a poster, name, score, star rating and rater count.
 * getView inflates the row layout once per new view and caches its child views in a Helper set as
 * the tag. On reuse it only rebinds the fields from the Event at that position. The poster URL
 * goes to the inherited load with null for the remaining two arguments.
 */
package com.torvetra.android.tvme.module.hottv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;

public class RecommendAdapter extends NXAdapter<Event> {
	private LayoutInflater mInflater;

	int mGalleryItemBackground;

	public RecommendAdapter(Context context, ArrayList<Event> data) {
		super(context, R.layout.frag_hottv_recommend_item_h, data);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Helper helper;
		if (convertView == null) {
			helper = new Helper();
			convertView = mInflater.inflate(R.layout.frag_hottv_recommend_item_h, null);
			// Every findViewById lookup happens once, here; later binds reach the child views
			// through the Helper instead.
			helper.photoLayout = (RelativeLayout) convertView.findViewById(R.id.photo_layout);
			helper.hottv_recommend_item_image = (ImageView) convertView.findViewById(R.id.hottv_recommend_item_image);
			helper.hottv_recommend_item_name = (TextView) convertView.findViewById(R.id.hottv_recommend_item_name);
			helper.hottv_recommend_item_grade = (TextView) convertView.findViewById(R.id.hottv_recommend_item_grade);
			helper.hottv_recommend_item_gradenum = (TextView) convertView.findViewById(R.id.hottv_recommend_item_gradenum);
			helper.hottv_recommend_item_star = (RatingBar) convertView.findViewById(R.id.hottv_recommend_item_star);
			convertView.setTag(helper);
		} else {
			helper = (Helper) convertView.getTag();
		}

		Event movie = getItem(position);
		// With a null Event nothing is rebound, so a reused row still shows the previous event's
		// text and rating.
		if (movie != null) {
			load(movie.picfileurl, helper.hottv_recommend_item_image, null, null);

			helper.hottv_recommend_item_name.setText(movie.eventname);
			// String concatenation adds the score suffix, e.g. a grade of 8.5 shows as "8.5分".
			helper.hottv_recommend_item_grade.setText(movie.grade + "分");
			// The RatingBar clamps to its own maximum, so a value above its star count shows as
			// all stars filled.
			helper.hottv_recommend_item_star.setRating(movie.stars);
			// The number of people who rated it, e.g. "12人评分".
			helper.hottv_recommend_item_gradenum.setText(movie.commentcount + "人评分");
		}
		return convertView;
	}

	class Helper {
		RelativeLayout photoLayout;
		ImageView hottv_recommend_item_image;
		TextView hottv_recommend_item_name;
		TextView hottv_recommend_item_grade;
		TextView hottv_recommend_item_gradenum;
		RatingBar hottv_recommend_item_star;
	}
}
