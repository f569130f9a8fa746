/*
 * Filters touches before they reach child views so only the first finger drives them, and stops
 * two horizontal scroll views when a new touch lands right of a left boundary. dispatchTouchEvent
 * does both, using the scroll views from setUpViews and the boundary from setLeftLength, which
 * must be set beforehand.
 */
package com.torvetra.android.tvme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class TvLinearLayout extends LinearLayout {
    private String tag = "TvLinearLayout";

    public TvLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private MyHorizontalScrollView h1;
    private MyHorizontalScrollView h2;
    private View leftView;

    public TvLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvLinearLayout(Context context) {
        super(context);
    }

    public void setUpViews(MyHorizontalScrollView h1, MyHorizontalScrollView h2) {
        this.h1 = h1;
        this.h2 = h2;
    }

    private int pointerId;

    public void setLeftLength(int leftLength) {
        this.leftLength = leftLength;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        int action = ev.getAction();

        // Masking strips the pointer index packed into multi-touch action codes, so pointer events
        // match their cases.
        switch (action & MotionEvent.ACTION_MASK) {
            // Returning true consumes extra fingers without passing them to the children.
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.e(tag, "ACTION_POINTER_DOWN --> pid = " + ev.getPointerId(ev.getActionIndex()));
                // secondary pointers are swallowed
                return true;

            case MotionEvent.ACTION_POINTER_UP:

                break;

            case MotionEvent.ACTION_MOVE:

                // For a move the action index is 0, so this is the first pointer's id; a move led
                // by any other pointer is consumed and dropped.
                int cur_pid = ev.getPointerId(ev.getActionIndex());
                if (pointerId != cur_pid)
                    return true;
                break;

            case MotionEvent.ACTION_DOWN:
                if (leftLength <= 0 && leftView != null)
                    leftLength = leftView.getLeft();

                pointerId = ev.getPointerId(ev.getActionIndex());

                // With leftLength still 0 nothing is stopped; for example, a boundary of 200 and a
                // touch at x 350 stops both views.
                if (ev.getX() > leftLength && leftLength > 0) {
                    if (null != h1) {
                        h1.stopScroll();
                    }

                    if (null != h2) {
                        h2.stopScroll();
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    private int leftLength = 0;
}
