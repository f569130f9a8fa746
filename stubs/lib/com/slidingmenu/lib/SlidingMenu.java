/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves: a view
 * that holds a menu behind the content; opening the menu moves the content aside at once (no
 * animation, no drag gestures) and shows the menu in the space it leaves.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单: 菜单在下层, 内容在上层.
 */
public class SlidingMenu extends ViewGroup {

	/** Holds the menu (behind) view. */
	private final FrameLayout mBehind;

	/** Holds the content (above) view. */
	private final FrameLayout mAbove;

	private boolean mMenuShowing = false;

	/** Width of the content left visible at the side while the menu shows, in pixels. */
	private int mBehindOffset = 0;

	private int mShadowWidth = 0;

	private Drawable mShadowDrawable;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		// The behind view is added first so that the content draws over it.
		addView(mBehind);
		addView(mAbove);
	}

	/** Puts the view in the content (above) part, replacing what was there. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	/** Puts the view in the menu (behind) part, replacing what was there. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	@SuppressWarnings("deprecation")
	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** The menu fades only while sliding; this stand-in opens and closes at once, so no fade shows. */
	public void setFadeDegree(float degree) {
	}

	/** Which touches start a drag; this stand-in opens and closes only through its methods, not by drag. */
	public void setTouchModeAbove(int mode) {
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** Opens the menu: the content moves aside and the menu becomes visible. */
	public void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		requestLayout();
		invalidate();
	}

	/** Closes the menu: the content covers the whole view again and the menu is hidden. */
	public void showContent() {
		mMenuShowing = false;
		mBehind.setVisibility(View.INVISIBLE);
		requestLayout();
		invalidate();
	}

	private int behindWidth(int width) {
		return Math.max(0, width - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		mBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth(width), MeasureSpec.EXACTLY), h);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mBehind.layout(0, 0, behindWidth(width), height);
		int left = mMenuShowing ? behindWidth(width) : 0;
		mAbove.layout(left, 0, left + width, height);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The shadow falls from the content's left edge onto the menu.
		if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
			int left = mAbove.getLeft();
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

}
