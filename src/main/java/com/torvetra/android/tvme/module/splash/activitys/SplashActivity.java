/*
 * Runs the launch screen: it sets up client configuration and the share-image path, then runs the
 * init request through HttpTask. When the result passes APIFilter, a top-list fetch also starts if
 * Wi-Fi is connected. ActivityUtils.splashJump may then take over navigation, for example by
 * opening the guide for request code 2. Otherwise the screen moves to AppMain, but only once at
 * least waitTime has passed since setUp. destory cancels any unfinished task and removes a pending
 * delayed jump.
 */
package com.torvetra.android.tvme.module.splash.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.torvetra.android.common.config.Configuration;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.ContentDB;
import com.torvetra.android.tvme.api.RankType;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Init;
import com.torvetra.android.tvme.api.net.NetworkUtil;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.config.Config;
import com.torvetra.android.tvme.module.main.fragments.AppMain;
import com.torvetra.android.tvme.utils.ActivityUtils;
import com.torvetra.android.ui.annotation.FullScreen;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

/**
 * 加载页
 */
@FullScreen
@Header(type = Title_Type.NOTITLE)
@Layout(R.layout.layout_loading)
public class SplashActivity extends BaseActivity implements HttpCallBack {
    private static final String TOP_HOT_LIST = "YoukuTVSeriesHotList";
    private static final int REQUEST_MSG_INIT = 1;

    private HttpTask mTask;
    private ContentDB mContentDB;
    private Handler mHandler;

    /**
     * Minimum time in milliseconds the splash stays visible, measured from startTime, which setUp
     * records.
     */
    long waitTime = 2000;
    long startTime = 0;

    @Override
    protected void setUp(Bundle savedInstanceState) {
        mHandler = new Handler();
        startTime = System.currentTimeMillis();
        Config.initClient(this, getApplicationContext());
        Configuration.setProperty("pic_share_path", Config.ImagePath
                + "share.png");
        request(REQUEST_MSG_INIT);
    }

    /**
     * Each call replaces mTask, so after request(2) only the top-list task can still be cancelled
     * by destory.
     */
    private void request(int requestCode) {
        mTask = new HttpTask();
        mTask.request(this, requestCode);
    }

    @Override
    protected void destory() {
        if (mTask != null) {
            if (!mTask.isFinished) {
                mTask.cancel(true);
            }
            mTask = null;
        }
        if (mContentDB != null) {
            mContentDB = null;
        }
        if (mHandler != null) {
            // 去掉最短等待后的 jump
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onTaskStart() {
    }

    @Override
    public Content<?> onTaskRunning(int requestCode) {
        // ContentDB is created on the first task and reused by later requests.
        if (mContentDB == null) {
            mContentDB = new ContentDB(mContext);
        }
        switch (requestCode) {
        // Only the init request returns Content to onFinished; the rank and top-list requests load
        // data here and return null.
        case REQUEST_MSG_INIT:
            return mContentDB.init(mContext);
        case 4:
            mContentDB.getModlueRank(RankType.hot_star);
            break;
        case 5:
            mContentDB.getModlueRank(RankType.hot_movie);
            break;
        case 6:
            mContentDB.getModlueRank(RankType.hot_tvseries);
            break;
        case 2:
            mContentDB.findTopsByType(TOP_HOT_LIST);
            break;
        default:
            break;
        }
        return null;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFinished(int requestCode, Content<?> content) {
        switch (requestCode) {
        case REQUEST_MSG_INIT:
            // A rejected init result leaves the activity on the splash screen, because no jump is
            // scheduled.
            if (APIFilter.filter(mContext, content)) {
                final Init data = (Init) content.data;
                if (NetworkUtil.isWifiConnected(this)) {
                    request(2);
                }
                // When splashJump takes over (for example by opening the guide), it returns true.
                // Navigation then waits for the guide's onActivityResult (request code 2).
                if (!ActivityUtils.splashJump(this, 2)) {
                    long currentTime = System.currentTimeMillis();
                    // Example: if init finishes 500 ms after startTime, the jump is posted 2000 −
                    // 500 = 1500 ms later; at 2500 ms it runs at once.
                    if (currentTime - startTime < waitTime) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                jump();
                            }
                        }, startTime + waitTime - currentTime);
                    } else {
                        jump();
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The guide was started with request code 2; it returns result 2 after the final swipe, or
        // cancelled on back, and either way the main screen follows.
        if (requestCode == 2) {
            jump();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void jump() {
        // finish() after starting AppMain takes the splash out of the back stack, so Back from the
        // main screen does not return here.
        Intent intent = new Intent(SplashActivity.this, AppMain.class);
        startActivity(intent);
        finish();
    }
}
