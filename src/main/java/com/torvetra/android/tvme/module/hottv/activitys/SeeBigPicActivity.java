/*
 * Shows one picture in a view that can be zoomed and panned. setUp reads the picture from the
 * intent, shows a default drawable, gives the view 10dp margins and attaches the touch listener.
 * It then hands the picture's URL to ImageTools.load with the view as target. One touch listener
 * feeds each event to a scroll and double-tap detector and to a pinch detector. The shared
 * mOnScale flag blocks panning and drag forwarding while a pinch runs and for 300 ms after it
 * ends.
 */
package com.torvetra.android.tvme.module.hottv.activitys;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.PicFile;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.module.hottv.view.ImageViewTouch;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.tvme.utils.DipUtils;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

@Header(headerRes = R.layout.header_menu_user, type = Title_Type.TITLE)
@Layout(R.layout.moviestar_see_big_image)
public class SeeBigPicActivity extends BaseActivity {
    @FindById(R.id.moviestar_see_big_pic_imageview)
    ImageViewTouch imageView;

    private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * Set true in onScaleBegin and cleared 300 ms after onScaleEnd. While it is true, the gesture
	 * detector gets no events and move events are not passed to the view.
	 */
	private boolean mOnScale=false;
	
	Bitmap bitmapRes=null;
	
	PicFile picfile=null;
	
	@Override
	protected void setUp(Bundle arg0) {
		HeaderHelper.initBack(this);
		// A "picfile" extra is required, because its fileurl is read at the end of setUp.
		picfile=(PicFile) getIntent().getSerializableExtra("picfile");
		
		bitmapRes = BitmapFactory.decodeResource( getResources(), R.drawable.default_img);
		
		imageView.setFocusableInTouchMode(true);
 		// The default drawable is placed with CENTER_INSIDE before the real picture arrives.
 		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageBitmapResetBase(bitmapRes, true);
		
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity=Gravity.CENTER;
		layoutParams.leftMargin=DipUtils.dip2px(this, 10);
		layoutParams.rightMargin=DipUtils.dip2px(this, 10);
		layoutParams.topMargin=DipUtils.dip2px(this, 10);
		layoutParams.bottomMargin=DipUtils.dip2px(this, 10);
		imageView.setLayoutParams(layoutParams);
		
		setupOnTouchListeners(imageView);
		// ImageView draws with its image matrix only in MATRIX scale type, and the zoom and pan
		// calls below change that matrix.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);		
		
		ImageTools.load(mContext, picfile.fileurl, imageView, null, null);
	}

	@Override
	protected void destory() {
		
	}
	
	private void setupOnTouchListeners(View rootView) {
		// The pinch detector is built only above API level ECLAIR_MR1. The same check guards its
		// use in onTouch, because otherwise it stays null.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			mScaleGestureDetector = new ScaleGestureDetector(this,
					new MyOnScaleGestureListener());
		}
		mGestureDetector = new GestureDetector(this, new MyGestureListener());
		View.OnTouchListener rootListener = new View.OnTouchListener() {
			private boolean first = true;
			private float firstX;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!mOnScale){
					mGestureDetector.onTouchEvent(event);
				}
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
					try {
						mScaleGestureDetector.onTouchEvent(event);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Drag handling runs only when no pinch is active and a bitmap is actually
				// displayed.
				if(!mOnScale&&imageView != null&&imageView.mBitmapDisplayed!=null&&imageView.mBitmapDisplayed.getBitmap()!=null){
					Matrix m = imageView.getImageViewMatrix();
					// The bitmap's bounds are mapped through the current matrix to find where the
					// picture sits on screen.
					RectF rect = new RectF(0, 0, imageView.mBitmapDisplayed.getBitmap().getWidth(), imageView.mBitmapDisplayed.getBitmap().getHeight());
					m.mapRect(rect);
					// The test is false only when the picture overflows both the left and right
					// edges by more than 0.1px. Example: with a view width of 1000, left -50 and
					// right 1200 means moves are not forwarded, while left 0 and right 1000 means
					// they are.
					if (!(rect.right > imageView.getWidth() + 0.1&&rect.left<-0.1)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_MOVE:

							if (first) {
								firstX = event.getX();
								first = false;
							}
							try {
								imageView.onTouchEvent(event);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;

						default:
							break;
						}
					}
				}
				// Every event is consumed, so the detectors receive the whole touch sequence from
				// down to up.
				return true;
			}
		};
		rootView.setOnTouchListener(rootListener);
	}
	
	/**
	 * onScale zooms live around the pinch focus and records the last scale and focus, so that
	 * onScaleEnd can clamp the result into the mMinZoom to mMaxZoom range.
	 */
	private class MyOnScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		float currentScale;
		float currentMiddleX;
		float currentMiddleY;

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// Example: with mMaxZoom 4 and a pinch that ended at 5, the animated call gets 1.25
			// and 1, and then the scale is set to 4 at the last focus point.
			if (currentScale > imageView.mMaxZoom) {
				imageView.zoomToNoCenterWithAni(currentScale / imageView.mMaxZoom, 1,
						currentMiddleX, currentMiddleY);
				currentScale = imageView.mMaxZoom;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
						currentMiddleY);
			} else if (currentScale < imageView.mMinZoom) {
				imageView.zoomToNoCenterWithAni(currentScale, imageView.mMinZoom,
						currentMiddleX, currentMiddleY);
				currentScale = imageView.mMinZoom;
				imageView.zoomToNoCenterValue(currentScale, currentMiddleX,
						currentMiddleY);
			} else {
				imageView.zoomToNoCenter(currentScale, currentMiddleX, currentMiddleY);
			}
			imageView.center(true, true);
			// The flag is cleared only after 300 ms, so scrolls stay ignored for a short time
			// after the fingers lift.
			imageView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mOnScale=false;
				}
			}, 300L);
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mOnScale=true;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Example: a current scale of 2 and a frame factor of 1.1 give 2.2.
			float ns = imageView.getScale() * detector.getScaleFactor();
			currentScale = ns;
			currentMiddleX = detector.getFocusX();
			currentMiddleY = detector.getFocusY();
			if (detector.isInProgress()) {
				imageView.zoomToNoCenter(ns, detector.getFocusX(),
						detector.getFocusY());
			}
			return true;
		}
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if(!mOnScale){
				// GestureDetector reports the distance as the previous position minus the current
				// one. Negating it moves the picture with the finger.
				imageView.panBy(-distanceX, -distanceY);
				imageView.center(true, true);
				imageView.center(true, true);
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// When mBaseZoom is below 1, a double tap toggles between 1 and 2 (scale 2 or more
			// goes to 1, otherwise it zooms to 2 at the tap). Otherwise the scale is compared with
			// the midpoint of min and max. Example: with min 1 and max 3, a scale of 2.5 returns
			// to 1 and a scale of 1.5 zooms to 3 at the tap.
			if (imageView.mBaseZoom <1) {
				if (imageView.getScale() >= 2) {
					imageView.zoomTo(1f);
				} else {
					imageView.zoomToPoint(2, e.getX(), e.getY());
				}
			} else {
				if (imageView.getScale() > (imageView.mMinZoom + imageView.mMaxZoom) / 2) {
					imageView.zoomTo(imageView.mMinZoom);
				} else {
					imageView.zoomToPoint(imageView.mMaxZoom, e.getX(), e.getY());
				}
			}
			return true;
		}

	}

}
