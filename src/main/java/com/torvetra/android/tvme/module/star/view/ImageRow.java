/*
 * A row of four image slots inflated from image_row. init loads up to four pictures from the list
 * into the slots in order, and makes each filled slot open StarDetailActivity for the same star.
 */
package com.torvetra.android.tvme.module.star.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.PicFile;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.module.star.activitys.StarDetailActivity;

import java.util.ArrayList;

public class ImageRow extends LinearLayout {
	
	public ImageView row_image0 ;
	public ImageView row_image1 ;
	public ImageView row_image2 ;
	public ImageView row_image3 ;
	
	public ImageRow(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.image_row, null, false);
		this.row_image0 = (ImageView) layout.findViewById(R.id.row_image0);
		this.row_image1 = (ImageView) layout.findViewById(R.id.row_image1);
		this.row_image2 = (ImageView) layout.findViewById(R.id.row_image2);
		this.row_image3 = (ImageView) layout.findViewById(R.id.row_image3);
		addView(layout);
	}
	
	public void init(ArrayList<PicFile> picFileList,final Star star,final Activity act) {
		// A null or empty list leaves every slot as inflated, with no image and no listener.
		if(null != picFileList && !picFileList.isEmpty()){
			// only the first four pictures have a slot in the row
			for(int i=0;i<picFileList.size();i++){
				// Indexes from 4 upward match no case and are skipped. With two pictures, for
				// example, slots 2 and 3 get neither an image nor a listener.
				switch(i){
				case 0:
					displayImage(act, picFileList.get(i).fileurl, row_image0);
					jumpStarDetailActivity(row_image0, star, act);
					break;
				case 1:
					displayImage(act, picFileList.get(i).fileurl, row_image1);
					jumpStarDetailActivity(row_image1, star, act);
					break;
				case 2:
					displayImage(act, picFileList.get(i).fileurl, row_image2);
					jumpStarDetailActivity(row_image2, star, act);
					break;
				case 3:
					displayImage(act, picFileList.get(i).fileurl, row_image3);
					jumpStarDetailActivity(row_image3, star, act);
					break;
				}
			}
		}
	}
	
	private void displayImage(Activity act,String path,ImageView imageView){
		// Every slot loads its image through ImageTools with the TVME source and SQUARE type.
		ImageTools.load(act, path, imageView,ImageTools.ImageSource.TVME, ImageTools.ImageType.SQUARE);
	}
	
	/**
	 * The star goes under the "star" extra, the same key that BlockTitle and StarFragment use for
	 * StarDetailActivity.
	 */
	private void jumpStarDetailActivity(ImageView imageView,final Star star,final Activity act){
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i  = new Intent(act,StarDetailActivity.class);
				i.putExtra("star", star);
				act.startActivity(i);
			}
		});
	}
}
