/*
 * Lets a list scroll vertically as usual while the second child of every row scrolls sideways in
 * step, sharing one offset, scrollX. onInterceptTouchEvent decides for each gesture whether it is
 * horizontal or vertical; horizontal moves go through hScroll, and a fast release starts Flinger,
 * which steps a Scroller once per frame. Every path clamps scrollX to the range zero through
 * itemLineLen minus the right-hand width, pushes it to each row with scrollTo, and reports it
 * through TVOnScrollListener. The valid flag gates horizontal drags, flings and most listener
 * calls.
 */
package com.torvetra.android.tvme.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;

import com.torvetra.android.tvme.utils.DimenUtil;

/**
 * 各行第二个子视图横向同步滚动的列表
 *
 */
public class TListView extends ListView
{
    String tag = "TListView";

    /**
     * onScroll receives the new shared offset, onDown fires at each touch-down, and onUp fires
     * when a drag or fling ends.
     */
    public interface TVOnScrollListener
    {
        public void onScroll(int l);
        public void onDown();
        public void onUp();
    }

    private Scroller mScroller;   //scroll object
    private int scrollX = 0;
    private int leftWidth = DimenUtil.program_channel_item_width;
    /**
     * Visible width beside the left column; it stays 0 until the first touch-down measures it, so
     * before then offsets clamp up to itemLineLen itself.
     */
    private int rightWidht = 0;
    /**
     * Default total width of the sideways content, 48 detail items; the largest offset is this
     * minus rightWidht.
     */
    private int itemLineLen = DimenUtil.program_detail_item_width * 48;
    private TVOnScrollListener mOnScrollListener; //scroll listener

    public void setTVOnScrollListener(TVOnScrollListener l)
    {
        this.mOnScrollListener = l;
    }

    public TListView(Context context)
    {
        super(context);
        init(context);
    }

    public TListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public TListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setLeftWidth(int leftWidth)
    {
        this.leftWidth = leftWidth;
    }

    public void setItemLineLen(int itemLineLen)
    {
        this.itemLineLen = itemLineLen;
    }

    private Flinger flinger;
    private void init(Context context){
        mScroller = new Scroller(context);

        flinger = new Flinger();

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        switch(ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Reported here, before the intercept logic or any child sees the event.
                if(mOnScrollListener != null && valid)
                {
                    mOnScrollListener.onDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isHscroll = false;
    private boolean isVscroll = false;
    private float downX;
    private float downY;
    private int mTouchSlop;
    private int mMinimumVelocity;
    private int mMaximumVelocity;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        final int x = (int)ev.getX();
        final int y = (int)ev.getY();
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                isHscroll = false;
                isVscroll = false;
                // Measured lazily because getWidth is only known after layout; for example, width
                // 1080 and leftWidth 200 give 880.
                if(rightWidht == 0)
                {
                    rightWidht = this.getWidth() - leftWidth;
                }
                lastX = (int)ev.getX();
                downY = (int)ev.getY();
                downX = lastX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, every later move is intercepted so
                // onTouchEvent receives it instead of the row views.
                if(isHscroll && !isVscroll)
                {
                    return true;
                }

                if(!isHscroll && isVscroll)
                {
                    return super.onInterceptTouchEvent(ev);
                }
                int yDiff = (int) Math.abs(y - downY);
                int xDiff = (int) Math.abs(x - downX);

                // The x distance is tested first, so a diagonal move past the slop on both axes
                // counts as horizontal; neither flag is set until one distance exceeds mTouchSlop.
                if (xDiff > mTouchSlop) {
                    isHscroll = true;
                } else if (yDiff > mTouchSlop) {
                    isVscroll = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private VelocityTracker mVelocityTracker;
    private int lastX;

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        final int x = (int)ev.getX();
        final int y = (int)ev.getY();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch(ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if(isHscroll && !isVscroll)
                {
                    if (valid){
                        // A finger moving right gives a positive delta, which hScroll subtracts,
                        // so the content follows the finger; a zero delta is replaced by 1.
                        int deltaX = x - lastX;
                        if(deltaX == 0)
                        {
                            deltaX = 1;
                        }
                        hScroll(deltaX);
                    }
                    // Updated even when valid is false, so the next delta is measured from the
                    // current finger position.
                    lastX = x;
                    return true;
                }else{

                    if(isHscroll){
                    }
                    else if(!isHscroll)
                    {

                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(isHscroll && valid)
                {
                    VelocityTracker velocityTracker = mVelocityTracker;
                    // Velocity is in pixels per second, capped at the platform maximum, and is
                    // negated for fling because scrollX moves opposite to the finger.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int initialXVelocity = (int) velocityTracker.getXVelocity();

                    if ((Math.abs(initialXVelocity) > mMinimumVelocity)) {
                        fling(-initialXVelocity);
                    } else {
                        if (mOnScrollListener != null && valid){
                            mOnScrollListener.onUp();
                        }
                    }
                }else if(isVscroll)
                {
                    if(mOnScrollListener != null && valid)
                    {
                        mOnScrollListener.onUp();
                    }
                }

                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                isHscroll = false;
                isVscroll = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        lastX = x;
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityX) {
        // Overrides the list's own fling so it drives the sideways offset; with no rows there is
        // nothing to scroll.
        if (getChildCount() > 0) {
            flinger.fling(velocityX);
        }
    }

    class Flinger implements Runnable{

        public void fling(int vx){
            // Pending frames are dropped so two flings never step at once; the Scroller is bounded
            // to 0 through itemLineLen, and run clamps further.
            removeCallbacks(this);
            mScroller.fling(scrollX, getScrollY(), vx, 0, 0, itemLineLen, 0,0);
            post(this);
        }

        public void stopFling(){
            removeCallbacks(this);
            if(mOnScrollListener != null && valid){
                mOnScrollListener.onUp();
            }
        }

        @Override
        public void run() {
            // Each frame clamps the Scroller position, stores it as scrollX, scrolls every row's
            // second child and reposts itself until the Scroller finishes, then reports onUp.
            if (mScroller.computeScrollOffset()) {
                int ex = mScroller.getCurrX();
                if(ex < 0)
                {
                    ex = 0;
                }else if(ex > itemLineLen - rightWidht)
                {
                    ex = itemLineLen - rightWidht;
                }
                scrollX = ex;
                if(mOnScrollListener != null && valid)
                {
                    mOnScrollListener.onScroll(scrollX);
                }
                int c = getChildCount();
                for(int i=0; i<c; i++)
                {
                    // Each row must be a ViewGroup; its child at index 1 is the part that scrolls
                    // sideways.
                    View v = ((ViewGroup)getChildAt(i)).getChildAt(1);
                    if(null != v)
                    {
                        v.scrollTo(ex, 0);
                    }
                }
                post(this);
                return;
            }
            TListView.this.removeCallbacks(this);
            if(mOnScrollListener != null && valid){
                mOnScrollListener.onUp();
            }
        }
    }
    private void hScroll(int dx)
    {
        int c = getChildCount();
        // Clamps scrollX - dx; for example, with scrollX 100 and a maximum of 3920, dx 30 gives 70
        // and dx 150 gives 0.
        if(scrollX - dx < 0)
        {
            scrollX = 0;
        }else if(scrollX - dx > itemLineLen - rightWidht)
        {
            scrollX = itemLineLen - rightWidht;
        }else{
            scrollX -= dx;
        }
        if(mOnScrollListener != null)
        {
            mOnScrollListener.onScroll(scrollX);
        }
        for(int i=0; i<c; i++)
        {
            View v = ((ViewGroup)getChildAt(i)).getChildAt(1);
            if(null != v)
            {
                v.scrollTo(scrollX, 0);
            }
        }
    }

    /**
     * Sets the shared row offset, clamped the same way, instead of scrolling the list itself.
     */
    @Override
    public void setScrollX(int sx)
    {
        int c = getChildCount();

        scrollX = sx;
        if(scrollX < 0)
        {
            scrollX = 0;
        }else if(scrollX > itemLineLen - rightWidht)
        {
            scrollX = itemLineLen - rightWidht;
        }

        if(mOnScrollListener != null && valid)
        {
            mOnScrollListener.onScroll(scrollX);
        }
        for(int i=0; i<c; i++)
        {
            View v = ((ViewGroup)getChildAt(i)).getChildAt(1);
            if(null != v)
            {
                v.scrollTo(scrollX, 0);
            }
        }
    }

    /**
     * When false, drags are still classified but do not move rows, flings do not start, and gated
     * listener calls are skipped.
     */
    private boolean valid = true;
    public void setValid(boolean v)
    {
        valid = v;
    }

    public boolean valid()
    {
        return valid;
    }

    public int getChildScrollX()
    {
        return scrollX;
    }
}
