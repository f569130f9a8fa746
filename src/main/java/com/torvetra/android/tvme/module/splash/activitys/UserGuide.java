/*
 * Shows a first-run guide, with one ViewPager page for each file in the assets "guide" folder.
 * Each ImageView is added empty; GetBitMap loads its bitmap and posts an UPDATEDATA message that
 * mHandler uses to set the picture. Page changes update currentIndex. A leftward drag of more than
 * 100 px on the last page saves the app version under "first", sets result 2 and finishes. That
 * result goes back to SplashActivity's onActivityResult. setUp also starts one background request
 * for moment info, whose result is not used.
 */
package com.torvetra.android.tvme.module.splash.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvetra.android.common.utils.ClientUtil;
import com.torvetra.android.common.utils.SharedPrefsUtil;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.TVME;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.FullScreen;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 向导页
 */
@FullScreen
@Header(type = Title_Type.NOTITLE)
@Layout(R.layout.activity_first_run)
public class UserGuide extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnTouchListener, View.OnClickListener, HttpCallBack {
    /**
     * Message code shared by GetBitMap.add and mHandler's switch.
     */
    private final int UPDATEDATA = 1;
    private ViewPagerAdapter vpAdapter;
    private HttpTask mHttpTask;
    /**
     * Bare asset names from the "guide" folder; its length bounds the page indices checked in
     * setCurDot, setCurView and onTouch.
     */
    private String[] pics;
    @FindById(R.id.pager)
    private ViewPager mPager;

    private List<View> views;
    /**
     * Starts at 0, matching the pager's first page, and only changes through setCurDot.
     */
    private int currentIndex;

    @Override
    protected void setUp(Bundle savedInstanceState) {
        views = new ArrayList<View>();
        // Must run before the adapter is built, because the adapter gets the views list it fills.
        // mHandler already exists at this point because field initialisers run before setUp.
        initImage();
        vpAdapter = new ViewPagerAdapter(views);
        mPager.setAdapter(vpAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setOnTouchListener(this);

        request(1);
    }

    private void initImage() {
        try {
            pics = getResources().getAssets().list("guide");
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for (int i = 0; i < pics.length; i++) {
                ImageView iv = new ImageView(this);
                iv.setLayoutParams(mParams);
                // list returns names without the folder, so "guide/" is added to form the asset
                // path.
                GetBitMap.instance().add(this, mHandler, "guide/" + pics[i],
                        UPDATEDATA, iv);
                views.add(iv);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case UPDATEDATA:
                Bundle mBundle = msg.getData();
                // The "bitmap" parcelable carries both the target ImageView and the loaded bitmap;
                // FIT_XY stretches the picture to fill the page.
                BitmapData mBitmapData = mBundle.getParcelable("bitmap");
                mBitmapData.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mBitmapData.imageView.setImageBitmap(mBitmapData.bitmap);
                break;

            }
        }

    };

    @Override
    protected void destory() {
        if (mHttpTask != null) {
            if (!mHttpTask.isFinished) {
                mHttpTask.cancel(true);
            }
            mHttpTask = null;
        }
        if (mPager != null) {
            mPager.destroyDrawingCache();
            mPager = null;
        }
        if (vpAdapter != null) {
            vpAdapter = null;
        }
        if (pics != null) {
            pics = null;
        }
    }

    private void request(int requestCode) {
        mHttpTask = new HttpTask();
        mHttpTask.request(this, requestCode);
    }

    @Override
    public void onPageScrollStateChanged(int index) {
    }

    @Override
    public void onClick(View v) {
        // The clicked view's tag must hold an Integer page index, or the cast and unboxing fail.
        int position = (Integer) v.getTag();
        setCurView(position);
        setCurDot(position);
    }

    @Override
    public void onPageScrolled(int index, float offset, int excursion) {
    }

    @Override
    public void onPageSelected(int index) {
        setCurDot(index);
    }

    private void setCurDot(int positon) {
        // Out-of-range or unchanged indices are ignored; with three pictures, index 3 is dropped
        // and indices 0 to 2 are recorded.
        if (positon < 0 || positon > pics.length - 1
                || currentIndex == positon) {
            return;
        }
        currentIndex = positon;
    }

    private void setCurView(int position) {
        if (position < 0 || position >= pics.length) {
            return;
        }
        mPager.setCurrentItem(position);
    }

    private int lastX = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // The press position is the reference for measuring the drag distance on later move
            // events.
            lastX = (int) event.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            // lastX minus the current x is positive for a leftward drag; for example, pressing at
            // 600 and moving to 450 gives 150, which passes the 100 px threshold when the last
            // page is current.
            if (lastX - event.getX() > 100 && currentIndex == pics.length - 1) {
                String versionName = ClientUtil.getVersionName(mContext);
                SharedPrefsUtil.putValue(mContext, "first", versionName);
                setResult(2);
                finish();
            }
            break;
        default:
            break;
        }
        // Returning false lets the ViewPager still handle the touch, so paging keeps working.
        return false;
    }

    @Override
    public void onTaskStart() {
    }

    @Override
    public Content<?> onTaskRunning(int requestCode) {
        switch (requestCode) {
        case 1:
            // Today's date is formatted as year-month-day and passed with "ALL", 0 and 60; the
            // query's result is not kept, and onFinished does nothing.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            TVME tvme = new TVME(mContext);
            tvme.findMomentInfo_new("ALL", 0, 60,
                    sdf.format(new Date()));
            break;
        }
        return null;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFinished(int requestCode, Content<?> content) {
    }

}
