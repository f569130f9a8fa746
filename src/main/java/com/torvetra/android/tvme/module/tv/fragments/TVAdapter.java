/*
 * Builds one EPG grid row per Channel. Each row holds a channel cell at child 0 and a group of
 * time-slot cells at child 1. getView binds the channel from the shared MomentEvent and scrolls
 * the slot group to the TListView's current child offset, so recycled rows stay aligned
 * horizontally. Slots are matched to events in order by comparing the MomentEvent's titelTime
 * entries with each event's titletimestart. Clicking the channel cell opens ChannelActivity, and
 * clicking a filled slot passes the tagged view to TVFragment.onClickItemDetail.
 */
package com.torvetra.android.tvme.module.tv.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.Channel;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.MomentEvent;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.module.tv.activitys.ChannelActivity;
import com.torvetra.android.tvme.ui.TListView;
import com.torvetra.android.tvme.utils.DimenUtil;

import java.util.ArrayList;

public class TVAdapter extends BaseAdapter {

	private String tag = "TAdapter";
	/**
	 * Shared model: channels supply the rows, and titelTime supplies one start time per slot
	 * index, used by every row.
	 */
	private MomentEvent me;
	private LayoutInflater inflater;
	private Context mContext;
	private TVFragment frag;

	public TVAdapter(Context context, MomentEvent me, TVFragment frag) {
		this.me = me;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		this.frag = frag;
	}

	@Override
	public int getCount() {
		return me.channels.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addData(MomentEvent me) {
		// Merges only channels into the existing model; the argument's titelTime is not used, so
		// slots keep the first load's times.
		this.me.channels.addAll(me.channels);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This cast means the adapter works only inside a TListView.
		TListView list = (TListView) parent;
		ViewHolder holder = null;
		Channel channel = me.channels.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.channel_list_item_line,
					null);
			holder.line = (ViewGroup) convertView;
			convertView.setTag(holder);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					DimenUtil.program_detail_item_height);
			convertView.setLayoutParams(lp);
			holder.setLine(channel);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.setLine(channel);
		}
		// Every bound row is scrolled to the list's common offset; without this a recycled row
		// would keep the offset it had before.
		int sx = list.getChildScrollX();
		View v = ((ViewGroup) convertView).getChildAt(1);
		Logger.i(tag, "sx = " + sx + " , position = " + position
				+ " , child_sx = " + v.getScrollX());
		((ViewGroup) convertView).getChildAt(1).scrollTo(sx, 0);

		return convertView;
	}

	class ViewHolder {
		ViewGroup line;

		void setLine(Channel channel) {
			setChannel(line.getChildAt(0), channel);
		}

		void setChannel(View channelView, final Channel channel) {
			View img_layout = channelView.findViewById(R.id.img_layout);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_layout.getLayoutParams();
			// Params are replaced only when the width differs, so an already sized cell is not
			// laid out again on each bind.
			if (lp == null
					|| lp.width != DimenUtil.program_channel_item_width) {
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(
							DimenUtil.program_channel_item_width,
							DimenUtil.program_detail_item_height);
				} else {
					lp.width = DimenUtil.program_channel_item_width;
					lp.height = DimenUtil.program_detail_item_height;
				}
				img_layout.setLayoutParams(lp);
			}
			ImageView img = (ImageView) channelView.findViewById(R.id.img_channel);
			String url = channel.logourl;
			
			ImageTools.load(mContext, url, img, ImageTools.ImageSource.EPG,ImageTools.ImageType.RECTANGULAR_V);
			final String c_name = channel.channelname;
			final int channel_number = channel.channelnumber;
			// The extra named channelUrl carries the logo URL, the same value the slots store
			// under tag_channel_url.
			final String channelUrl = channel.logourl;
			final String liveurl = channel.liveurl;
			channelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ChannelActivity.class);
					intent.putExtra("title", c_name);
					intent.putExtra("channel_number", channel_number);
					intent.putExtra("channelUrl", channelUrl);
					intent.putExtra("channelName", c_name);
					intent.putExtra("liveurl", liveurl);
					mContext.startActivity(intent);
				}
			});
			TextView tv_channel_name = (TextView) channelView
					.findViewById(R.id.tv_channel_name);
			tv_channel_name.setText(channel.channelname);
			LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams(
					DimenUtil.program_channel_item_width,
					DimenUtil.program_detail_item_height);
			channelView.setLayoutParams(lp_img);
			setEventItem((ViewGroup) line.getChildAt(1), channel.events,channel);
		}

		void setEventItem(ViewGroup evt_views, final ArrayList<EventItem> events,final Channel channel) {
			int childCount = evt_views.getChildCount();
			// A one-element array acts as a mutable cursor into events; it advances only when a
			// slot matches.
			final int[] eventIndex = new int[] { 0 };
			int dsize = events.size();
			for (int j = 0; j < childCount; j++) {
				ViewGroup itemV = ((ViewGroup) evt_views.getChildAt(j));
				TextView tv_program_name = (TextView) itemV
						.findViewById(R.id.tv_program_name);
				TextView tv_program_time = (TextView) itemV
						.findViewById(R.id.tv_program_time);
				// The slot is cleared first, so one with no matching event keeps nothing of the
				// channel a recycled view showed before.
				tv_program_name.setText("");
				tv_program_time.setText("");
				itemV.setTag(null);
				itemV.setOnClickListener(null);
				// Example: titelTime A, B, C and events starting at B then C. Slot 0 compares B
				// with A and stays blank, slot 1 matches B and advances, and slot 2 matches C. An
				// event matching no slot stops all later matches in the row. titelTime needs at
				// least as many entries as there are slots.
				if (eventIndex[0] >= 0 && eventIndex[0] < dsize) {
					EventItem e = events.get(eventIndex[0]);
					MomentEvent.TitelTime time = me.titelTime.get(j);
					if (time.startTime.equals(e.titletimestart)) {
						eventIndex[0]++;
						tv_program_name.setText(e.eventname);
						tv_program_time.setText(e.starttime + "-" + e.endtime);
						// The event and channel data ride on the view's tags to the fragment's
						// click handler.
						itemV.setTag(e);
						itemV.setTag(R.id.tag_channel_url, channel.logourl);
						itemV.setTag(R.id.tag_channel_name, channel.channelname);
						itemV.setTag(R.id.tag_channel_liveurl,channel.liveurl);
						itemV.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								frag.onClickItemDetail(v);
							}
						});
					}
				}

				// 统一节目项的宽高
				LinearLayout.LayoutParams lp_item = (LinearLayout.LayoutParams) itemV
						.getLayoutParams();
				// Slot sizing follows the same rule as the channel cell: new params only when
				// missing or of the wrong width.
				if (lp_item == null
						|| lp_item.width != DimenUtil.program_detail_item_width) {
					if (lp_item == null) {
						lp_item = new LinearLayout.LayoutParams(
								DimenUtil.program_detail_item_width,
								DimenUtil.program_detail_item_height);
					} else {
						lp_item.width = DimenUtil.program_detail_item_width;
						lp_item.height = DimenUtil.program_detail_item_height;
					}
					itemV.setLayoutParams(lp_item);
				}
			}
		}

	}
}
