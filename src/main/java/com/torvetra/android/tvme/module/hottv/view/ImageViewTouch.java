package com.torvetra.android.tvme.module.hottv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片视图
 * <p>
 * 显示矩阵 = 基础矩阵(把图片等比缩放到视图内并居中) × 附加矩阵(用户的缩放与拖动)。
 * 缩放值 getScale() 是附加矩阵的缩放，1 表示刚好完整显示；mBaseZoom 是基础矩阵相对图片原始大小的缩放。
 * 任何方式设置的图片(包括图片加载库设置的)都会重新计算基础矩阵。
 */
public class ImageViewTouch extends ImageView {

	/** 动画时长(毫秒) */
	private static final int ANIMATION_DURATION = 300;

	/** 当前显示的位图 */
	public DisplayedBitmap mBitmapDisplayed = new DisplayedBitmap();
	/** 最大缩放值(相对完整显示)：至少 2 倍，且可放大到原图的 2 倍 */
	public float mMaxZoom = 2f;
	/** 最小缩放值：完整显示 */
	public float mMinZoom = 1f;
	/** 完整显示时相对图片原始大小的缩放 */
	public float mBaseZoom = 1f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mValues = new float[9];

	/**
	 * 当前显示的位图
	 */
	public static class DisplayedBitmap {
		private Bitmap mBitmap;

		public Bitmap getBitmap() {
			return mBitmap;
		}
	}

	public ImageViewTouch(Context context) {
		super(context);
		// setImageMatrix only takes effect with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * 显示位图并重新计算基础矩阵；resetSupp 为 true 时同时清除用户的缩放与拖动。
	 */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		// This calls super directly so that onNewImage runs once, with the caller's resetSupp
		// rather than true.
		super.setImageDrawable(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
		onNewImage(resetSupp);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView 的构造函数里也会调用，那时本类的字段还没有初始化
		if (mBaseMatrix != null) {
			onNewImage(true);
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		onNewImage(true);
	}

	private void onNewImage(boolean resetSupp) {
		Drawable d = getDrawable();
		// Drawables that are not bitmaps leave getBitmap() returning null.
		mBitmapDisplayed.mBitmap = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		resetBase();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 图片常在视图有尺寸之前设置，有了尺寸再算基础矩阵
		resetBase();
	}

	/**
	 * 按视图尺寸把图片等比缩放到视图内并居中，同时定出 mBaseZoom、mMinZoom、mMaxZoom。
	 */
	private void resetBase() {
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		// Without a view size or a positive intrinsic size, the base matrix stays identity and the
		// zoom limits keep their previous values.
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			// For a 1000x500 image in a 500x500 view, the base zoom is 0.5, the image is drawn
			// 500x250 and shifted down 125, and mMaxZoom is max(2, 4) = 4.
			mBaseZoom = Math.min((float) vw / dw, (float) vh / dh);
			mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
			mBaseMatrix.postTranslate((vw - dw * mBaseZoom) / 2f, (vh - dh * mBaseZoom) / 2f);
			mMinZoom = 1f;
			mMaxZoom = Math.max(2f, 2f / mBaseZoom);
		}
		// mSuppMatrix is kept, so the user's zoom and pan survive a resize.
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 当前的显示矩阵(基础矩阵再接上用户的缩放与拖动)
	 */
	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// Supp is applied after base, so its translations are in view pixels.
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * 当前缩放值，1 表示完整显示
	 */
	public float getScale() {
		mSuppMatrix.getValues(mValues);
		// Only the X scale is read. Every scaling here uses equal x and y factors.
		return mValues[Matrix.MSCALE_X];
	}

	/**
	 * 以视图中心缩放到 scale，然后居中
	 */
	public void zoomTo(float scale) {
		zoomToNoCenterValue(scale, getWidth() / 2f, getHeight() / 2f);
		center(true, true);
	}

	/**
	 * 把 (x, y) 处移到视图中心后缩放到 scale，然后居中
	 */
	public void zoomToPoint(float scale, float x, float y) {
		// Panning first brings the point to the centre, and zoomTo then scales around the centre,
		// so that point stays in view.
		panBy(getWidth() / 2f - x, getHeight() / 2f - y);
		zoomTo(scale);
	}

	/**
	 * 以 (centerX, centerY) 为中心缩放到 scale，不居中、不限制范围(手势进行中使用)
	 */
	public void zoomToNoCenter(float scale, float centerX, float centerY) {
		zoomToNoCenterValue(scale, centerX, centerY);
	}

	/**
	 * 以 (centerX, centerY) 为中心把缩放值直接设为 scale，不居中、无动画
	 */
	public void zoomToNoCenterValue(float scale, float centerX, float centerY) {
		// This posts a relative factor, so going from scale 1.5 to 3 posts ×2. scale must be
		// positive; zero would make later calls divide by zero.
		float delta = scale / getScale();
		mSuppMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 以 (centerX, centerY) 为中心，把整个视图从 fromScale 倍动画缩放到 toScale 倍。
	 * 只是视图动画，不改缩放值；调用方随后用 zoomToNoCenterValue 设定最终的缩放值，
	 * 例如超出上限时从 当前值/上限 缩到 1，看起来就是从当前值回弹到上限。
	 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float centerX, float centerY) {
		// ABSOLUTE pivots are given in view pixels.
		ScaleAnimation anim = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
				Animation.ABSOLUTE, centerX, Animation.ABSOLUTE, centerY);
		anim.setDuration(ANIMATION_DURATION);
		startAnimation(anim);
	}

	/**
	 * 平移图片
	 */
	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 图片比视图小的方向上居中；比视图大的方向上，若边缘离开了视图边框则拉回贴边。
	 */
	public void center(boolean horizontal, boolean vertical) {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The rect is mapped through the full display matrix, so it is in view coordinates.
		getImageViewMatrix().mapRect(rect);

		float deltaX = 0;
		float deltaY = 0;
		if (horizontal) {
			int vw = getWidth();
			if (rect.width() < vw) {
				// For an image 300 wide in a 500 view at left 50, deltaX = 100 - 50 = 50, which
				// moves the left edge to 100.
				deltaX = (vw - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				// When the image is wider than the view, a gap on the left is closed by moving the
				// left edge to 0.
				deltaX = -rect.left;
			} else if (rect.right < vw) {
				deltaX = vw - rect.right;
			}
		}
		if (vertical) {
			int vh = getHeight();
			if (rect.height() < vh) {
				deltaY = (vh - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < vh) {
				deltaY = vh - rect.bottom;
			}
		}
		// This always pans, even by 0, which re-applies the display matrix.
		panBy(deltaX, deltaY);
	}
}
