/*
 * Drives flings with its own Scroller, stepped once per animation frame by mFlinger. stopScroll
 * cancels a fling by removing that callback and forcing the Scroller to finish. Listener reports
 * are muted while valid is false or a quiet scroll is running.
 */
package com.torvetra.android.tvme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Scroller;

/**
 * 与节目列表同步的横向滚动视图(时间轴)
 * <p>
 * 一方被拖动时把另一方设为无效(setValid(false))，由拖动的一方通过 scrollToQuietly 带动另一方，
 * scrollToQuietly 不回调监听器，所以两边不会互相回弹。惯性滑动由本类自己驱动，以便 stopScroll 能随时停住。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/** false 时不回调监听器 */
	private boolean valid = true;
	/** scrollToQuietly 进行中，不回调监听器 */
	private boolean silent = false;

	private Scroller mScroller;

	/** 每帧按 Scroller 的位置滚动，直到惯性结束 */
	private final Runnable mFlinger = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				// Only x follows the fling; y keeps its current value because the fling is
				// horizontal.
				scrollTo(mScroller.getCurrX(), getScrollY());
				postOnAnimation(this);
			}
		}
	};

	public MyHorizontalScrollView(Context context) {
		super(context);
		init(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
	}

	/**
	 * 设为 false 表示另一方正在带动本视图：停住本视图的惯性滑动，并不再回调监听器，直到设回 true。
	 */
	public void setValid(boolean v) {
		valid = v;
		if (!v) {
			stopScroll();
		}
	}

	/**
	 * 滚动到指定位置，但不回调监听器(用于跟随另一方)。
	 */
	public void scrollToQuietly(int x, int y) {
		silent = true;
		scrollTo(x, y);
		// Cleared right after, because scrollTo calls onScrollChanged synchronously and that check
		// must see silent as true.
		silent = false;
	}

	/**
	 * 停住正在进行的惯性滑动，停在当前位置。
	 */
	public void stopScroll() {
		removeCallbacks(mFlinger);
		mScroller.forceFinished(true);
	}

	@Override
	protected boolean isReporting() {
		return valid && !silent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 按下时接住自己的惯性滑动
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			stopScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void fling(int velocityX) {
		if (getChildCount() == 0) {
			return;
		}
		// Visible content width. For example, a 1500 px child in a 1080 px view with no padding
		// gives maxX 420; a narrower child gives 0.
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int maxX = Math.max(0, getChildAt(0).getWidth() - width);
		// Ends any running fling first so that two mFlinger callbacks never run at once.
		stopScroll();
		mScroller.fling(getScrollX(), getScrollY(), velocityX, 0, 0, maxX, 0, 0);
		postOnAnimation(mFlinger);
	}
}
