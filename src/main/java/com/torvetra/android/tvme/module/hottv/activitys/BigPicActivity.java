/*
 * Shows the photo list passed in the intent as a swipeable full-size pager, starting at the tapped
 * index, with an "n/total" header title and a share button. setUp reads the extras, sets the gap
 * between pages, installs ImagePagerAdapter and the page listener, and then points the share
 * object at the first photo. Each page change updates the title and rewrites the share URL, so
 * sharing follows the visible photo. Tapping a page opens SeeBigPicActivity for that photo. Both
 * the adapter and the listener index into mData, which holds the list from the "piclist" extra.
 */
package com.torvetra.android.tvme.module.hottv.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.PicFile;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.module.sns.bean.ShareObject;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.ArrayList;

@Header(
		headerRes = R.layout.header_menu_remote,
		type = Title_Type.TITLE)
@Layout(R.layout.moviestar_big_image)
public class BigPicActivity extends BaseActivity {

	@FindById(R.id.header_title)
	private TextView title;

	/**Share button in the header*/
	@FindById(R.id.header_right1)
	private ImageButton mSend;

	/**
	 * Gap between pages in dp; setUp converts it to pixels.
	 */
	private static final int PAGER_MARGIN_DP = 40;
	private ArrayList<PicFile> mData = new ArrayList<PicFile>();
	private int mPosition;
	@FindById(R.id.pic_viewpager)
	ViewPager mViewPager;
	private ImagePagerAdapter mPagerAdapter;

	/**
	 * Set from the "picfile" extra, then overwritten by instantiateItem with the item of each page
	 * view it builds.
	 */
	PicFile picfile = null;
	ShareObject shareObject;
	@SuppressWarnings("unchecked")
	@Override
	protected void setUp(Bundle savedInstanceState) {
		HeaderHelper.initBack(this);
		HeaderHelper.initheader(this, R.id.header_right1,
				R.drawable.header_menu_share_selector);
		// The share header is set up with no object here, then set up again at the end of setUp
		// once the share URL points at the starting photo.
		HeaderHelper.share(this, null);
		picfile = (PicFile) getIntent().getSerializableExtra("picfile");
		shareObject = (ShareObject) getIntent().getSerializableExtra("shareobj"); 
		mPosition = getIntent().getIntExtra("index", 0);
		mData = (ArrayList<PicFile>) getIntent().getSerializableExtra("piclist");
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 40 dp at density 1.5 gives
		// 60.5, stored as 60; at density 2.0 it gives 80.
		int pagerMarginPixels = (int) (PAGER_MARGIN_DP * scale + 0.5f);
		mViewPager.setPageMargin(pagerMarginPixels);
		mViewPager.setPageMarginDrawable(new ColorDrawable(Color.BLACK));
		mPagerAdapter = new ImagePagerAdapter(this);
		mViewPager.setAdapter(mPagerAdapter);
		// The jump has no animation, and the listener is attached only after it, so the title and
		// share URL for the start page are set by hand below.
		mViewPager.setCurrentItem(mPosition, false);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		// The title counts from one: index 0 of 5 photos shows "1/5".
		title.setText((mPosition + 1) + "/" + mData.size());
		// mPosition must be a valid index into mData; a missing "index" extra means 0.
		PicFile p = mData.get(mPosition);
		buidPicUrl(p);
		HeaderHelper.share(this, shareObject);
	}

	@Override
	protected void destory() {
		
	}
	
	
	ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Logger.i("test  on pageSelected  ", position + "");
			title.setText((position + 1) + "/" + mData.size());
			// Keeps the share URL in step with the page that is now selected.
			PicFile p = mData.get(position);
			buidPicUrl(p);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	/**
	 * Builds the big-size image URL for the photo and stores it in the share object when one
	 * exists; the URL is kept nowhere else.
	 */
	private void buidPicUrl(PicFile p) {
		String picUrl = ImageTools.buildUrl(p.fileurl,
				ImageTools.ImageSource.TVME,
				ImageTools.ImageType.BIG);
		// the share object is optional in the intent
		if (shareObject != null) {
			shareObject.url = picUrl;
		}
	}

	/**
	 * Builds one ImageView per page directly from mData and caches nothing; destroyItem removes
	 * the views that ViewPager no longer keeps.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private Activity act;
		public ImagePagerAdapter(Activity c) {
			act = c;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Inflated without a parent because it is added to the ViewPager by hand below.
			ImageView imageView = (ImageView) LayoutInflater.from(act).inflate(R.layout.frag_see_big_pic, null);
			PicFile p = mData.get(position);
			picfile = p;
			ImageTools.load(mContext, p.fileurl, imageView, null, ImageTools.ImageType.BIG);
			// 点击图片进入可缩放的大图
			final PicFile clicked = p;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(act, SeeBigPicActivity.class).putExtra("picfile", clicked));
				}
			});
			((ViewPager) container).addView(imageView, 0);
			return imageView;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			((ViewPager) container).removeView((View) view);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key is its own view, so comparing identity matches a view to its key.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// The adapter keeps no state of its own, so there is nothing to save.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader container) {
		}
	}
	
	Bitmap bitmapRes = null;
	
}
