/*
 * Binds comments into rows of the detail item layout, showing each comment's user and message.
 * Count and item come straight from the constructor's list, and rows are reused through a Helper
 * in the view tag. Each row is measured with no size limits before it is returned.
 */
package com.torvetra.android.tvme.module.hottv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.Comments;

import java.util.ArrayList;
import java.util.List;

public class TVdetailDemoAdapter extends ArrayAdapter<Comments.Comment> {
	private Context context;
	private List<Comments.Comment> commentList;
	private LayoutInflater mInflater;

	int mGalleryItemBackground;

	public TVdetailDemoAdapter(Context context, ArrayList<Comments.Comment> data) {
		super(context, R.layout.frag_tv_detaildemo_item, data);
		this.context = context;
		this.commentList = data;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Comments.Comment getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount() minus 1.
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Helper helper;
		if (convertView == null) {
			helper = new Helper();
			convertView = mInflater.inflate(R.layout.frag_tv_detaildemo_item, null);
			helper.hott_comment_item_name = (TextView) convertView.findViewById(R.id.hottv_comment_item_name);
			helper.hottv_comment_item_content = (TextView) convertView.findViewById(R.id.hottv_comment_item_content);
			convertView.setTag(helper);
		} else {
			helper = (Helper) convertView.getTag();
		}

		// A null entry in the list leaves the row's text views as they were last bound.
		Comments.Comment c = commentList.get(position);
		if (c != null) {
			helper.hott_comment_item_name.setText(c.user);
			helper.hottv_comment_item_content.setText(c.message);
		}
		// UNSPECIFIED specs let the row take its content size, so its measured height is set
		// before any layout pass.
		convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return convertView;
	}

	class Helper {
		TextView hott_comment_item_name;
		TextView hottv_comment_item_content;
	}
}
