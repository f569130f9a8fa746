/*
 * Image view whose drawing cannot crash the view hierarchy: any exception thrown by the normal
 * draw is caught and logged.
 */
package com.torvetra.android.tvme.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torvetra.android.common.log.Logger;

public class TVImageView extends ImageView
{
    public static final String TAG = "TVImageView";

    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            super.onDraw(canvas);
        }catch (Exception e)
        {
            // Only the localized message is logged; the stack trace is dropped.
            Logger.e(TAG, e.getLocalizedMessage());
        }
    }

    public TVImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public TVImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TVImageView(Context context)
    {
        super(context);
    }
}
