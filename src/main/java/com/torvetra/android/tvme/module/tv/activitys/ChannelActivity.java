/*
 * Shows a channel's programme schedule as one ViewPager page per day of the current week, with a
 * tab indicator above it. setUp sets the header from the intent, then initView finds the views and
 * initData reads the channel extras, computes one date per page, attaches the adapter and selects
 * today's page. The adapter builds a ChannelListViewHelper for a page the first time that page is
 * shown, caches it by position in listViewArray, and reuses its view afterwards.
 */
package com.torvetra.android.tvme.module.tv.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.ui.ChannelListViewHelper;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.tvme.ui.TabPageIndicator;
import com.torvetra.android.tvme.utils.DateTimeUtil;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseFragmentActivity;

import java.util.Calendar;
import java.util.Date;

@Header(headerRes = R.layout.header_menu_user, type = Title_Type.TITLE)
@Layout(R.layout.activity_channel)
public class ChannelActivity extends BaseFragmentActivity implements View.OnClickListener {

	private int channel_number;
	private String channelUrl;
	private String channelName;
	private int day_of_week;
	public int mNetState;
	private SparseArray<ChannelListViewHelper> listViewArray;
	private RelativeLayout bgRL;
	private TabPageIndicator indicator;

	private ViewPager viewPager;
	private String liveurl;
	/**
	 * Static, so it is shared by every instance and reassigned on each initData. The page count
	 * and page titles follow whatever it last held.
	 */
	private static String[] CONTENT;
	private Date[] dateArray = new Date[8];

	@Override
	protected void setUp(Bundle savedInstanceState) {
		String title = getIntent().getStringExtra("title");
		liveurl = getIntent().getStringExtra("liveurl");
		HeaderHelper.setTitle(this, title);
		HeaderHelper.initBack(this);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		bgRL = (RelativeLayout) findViewById(R.id.act_subscribe_bg_rl);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.act_subscribe_vp);
	}

	/**
	 * Builds one page per day of the current week, starting on Monday.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (null != intent) {
			// A missing extra leaves channel_number at 0 and the two strings at null.
			channel_number = intent.getIntExtra("channel_number", 0);
			channelUrl = intent.getStringExtra("channelUrl");
			channelName = intent.getStringExtra("channelName");
		}
		Date cur = new Date();
		// The arithmetic below pairs 1 with the first label, Monday, and 7 with the last, Sunday.
		day_of_week = DateTimeUtil.getWeekOfDate(cur);
		Calendar c = Calendar.getInstance();
		c.setTime(cur);
		// On the seventh day an eighth page is added for the following Monday, and dateArray grows
		// to match.
		if (day_of_week == 7) {
			CONTENT = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日", "星期一" };
			dateArray = new Date[8];
		} else {
			CONTENT = new String[] { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
			dateArray = new Date[7];
		}
		// Steps back to the week's first day. For day 3 it moves back 2 days, the loop fills dates
		// for days 1 to 7, and curIndex 2 selects today. For day 7 it moves back 6 days and the
		// eighth date is the next Monday.
		c.add(Calendar.DAY_OF_YEAR, -(day_of_week - 1));
		for (int i = 0; i < CONTENT.length; i++) {
			dateArray[i] = c.getTime();
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		int curIndex = (day_of_week - 1);
		// A capacity of 8 covers the largest page count.
		listViewArray = new SparseArray<ChannelListViewHelper>(8);
		viewPager.setAdapter(new SubscribePagerAdapter());
		indicator.setViewPager(viewPager);
		// Selected only after the adapter and indicator are attached, so the indicator shows the
		// same page.
		viewPager.setCurrentItem(curIndex);
	}

	private void initListener() {
	}
	/**
	 * One program list page per day; pages are cached by position.
	 */
	private class SubscribePagerAdapter extends PagerAdapter {

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions stay below CONTENT.length, so the modulo returns the position itself.
			return CONTENT[position % CONTENT.length];
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// A cached helper's view is added back after destroyItem has removed it, so the page
			// keeps its loaded content.
			ChannelListViewHelper helper = listViewArray.get(position);
			View view = null;
			if (null != helper && null != helper.getView()) {
				view = helper.getView();
			} else {
				view = LayoutInflater.from(mContext).inflate(R.layout.channel_list_view, null);
				helper = new ChannelListViewHelper(view, ChannelActivity.this, dateArray[position], channel_number, channelName, channelUrl,liveurl);
				// loadFirst runs only when the helper is created, so scrolling back to a page does
				// not load it again.
				helper.loadFirst();
				listViewArray.put(position, helper);
			}
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Only detaches the view; the helper stays in listViewArray for reuse.
			View view = (View) object;
			((ViewPager) container).removeView(view);
		}
	}

	@Override
	protected void destory() {
	}

	@Override
	public void onClick(View v) {
	}

}
