/*
 * Lists comments as rows of user name and message on top of ArrayAdapter. getCount and getItem
 * read the list given to the constructor directly. getView reuses rows through a Helper tag, fills
 * the two text views, then measures the row with unspecified constraints so its measured size is
 * known before it is returned.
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

public class TVCommentAdapter extends ArrayAdapter<Comments.Comment> {
	private Context context;
	private List<Comments.Comment> commentList;
	private LayoutInflater mInflater;

	int mGalleryItemBackground;

	public TVCommentAdapter(Context context, ArrayList<Comments.Comment> data) {
		super(context, R.layout.frag_tv_comment_item, data);
		this.context = context;
		this.commentList = data;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The constructor's list must be non-null; the count follows that list's current size.
		return commentList.size();
	}

	@Override
	public Comments.Comment getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when items are inserted or removed before it.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Helper helper;
		if (convertView == null) {
			helper = new Helper();
			convertView = mInflater.inflate(R.layout.frag_tv_comment_item, null);
			helper.hott_comment_item_name = (TextView) convertView.findViewById(R.id.hottv_comment_item_name);
			helper.hottv_comment_item_content = (TextView) convertView.findViewById(R.id.hottv_comment_item_content);
			convertView.setTag(helper);
		} else {
			helper = (Helper) convertView.getTag();
		}

		// Reads commentList directly, which is the same list getItem uses.
		Comments.Comment c = commentList.get(position);
		if (c != null) {
			helper.hott_comment_item_name.setText(c.user);
			helper.hottv_comment_item_content.setText(c.message);
		}
		// Both specs are UNSPECIFIED, so the row is sized by its content alone, and
		// getMeasuredHeight on the returned view reflects the text just bound.
		convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return convertView;
	}

	class Helper {
		TextView hott_comment_item_name;
		TextView hottv_comment_item_content;
	}
}
