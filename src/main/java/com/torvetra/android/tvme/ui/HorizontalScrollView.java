/*
 * Horizontal scroll view that forwards touch-down, touch-up or cancel, and scroll-position changes
 * to one optional listener. Both paths check the listener and isReporting first, so a subclass can
 * mute reports without removing the listener. Touch events always go on to the platform view.
 */
package com.torvetra.android.tvme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 报告滚动与按下/抬起的横向滚动视图
 *
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

	/**
	 * 横向滚动回调
	 */
	public interface OnHorizontalScrollListener {
		/** 内容滚动位置改变 */
		public void onScrollChanged(int l, int t, int oldl, int oldt);

		/** 手指按下 */
		public void onDown();

		/** 手指抬起(或手势取消) */
		public void onUp();
	}

	protected OnHorizontalScrollListener mOnScrollListener;

	public HorizontalScrollView(Context context) {
		super(context);
	}

	public HorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnHorizontalScrollListener l) {
		mOnScrollListener = l;
	}

	/**
	 * 是否把滚动与触摸报告给监听器，子类可以暂时关闭
	 */
	protected boolean isReporting() {
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Reports before super handles the event, so onDown fires whether or not the scroll view
		// then uses the touch.
		if (mOnScrollListener != null && isReporting()) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mOnScrollListener.onDown();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mOnScrollListener.onUp();
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Super runs first so the new position is already applied when the listener hears of it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null && isReporting()) {
			mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
