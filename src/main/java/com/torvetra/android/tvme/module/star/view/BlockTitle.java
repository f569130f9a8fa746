/*
 * A custom view that inflates block_title, shows the given text on the left and, once init is
 * called, makes the right image button open StarDetailActivity for one star.
 */
package com.torvetra.android.tvme.module.star.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.module.star.activitys.StarDetailActivity;

public class BlockTitle extends RelativeLayout {
	
	public TextView leftTitle;
	public ImageButton rightTitle;
	
	public BlockTitle(String title, Context context) {
		super(context);
		// The layout is inflated without a parent and then added as this view's only child, so it
		// sits nested inside this RelativeLayout.
		RelativeLayout layout = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.block_title, null, false);
		this.leftTitle = (TextView) layout.findViewById(R.id.left_text);
		this.rightTitle = (ImageButton) layout.findViewById(R.id.right_text);
		leftTitle.setText(title);
		addView(layout);
	}
	
	/**
	 * Until this runs, the right button has no click listener. A second call replaces the listener
	 * with one for the new star.
	 */
	public void init(final Star star,final Activity act) {

		rightTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i  = new Intent(act,StarDetailActivity.class);
				i.putExtra("star", star);
				act.startActivity(i);
			}
		});
	}
}
