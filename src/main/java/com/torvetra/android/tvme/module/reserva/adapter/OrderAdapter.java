/*
 * Binds saved bookings (Order rows) to frag_order_item views for a list. Each row keeps its event
 * as JSON, which getView parses on every bind to get the event name and times, while the channel
 * name and image URL come straight from the Order. A Helper stored in the view's tag keeps the
 * looked-up child views, so recycled rows skip findViewById.
 */
package com.torvetra.android.tvme.module.reserva.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.Order;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.ui.NXAdapter;
import com.torvetra.android.tvme.utils.DateTimeUtil;

import java.util.ArrayList;

public class OrderAdapter extends NXAdapter<Order> {

	int mGalleryItemBackground;
	private LayoutInflater mInflater;

	public OrderAdapter(Context context, ArrayList<Order> objects) {
		// The layout id and list go to NXAdapter, which supplies getItem and the inherited load
		// helper.
		super(context, R.layout.frag_order_item, objects);

		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		// A view is inflated and its Helper built only when no recycled view is passed in; a
		// recycled view already carries its Helper in the tag.
		if (convertView == null) {
			Helper helper = new Helper();
			convertView = mInflater.inflate(R.layout.frag_order_item, null);
			helper.order_item_channel_image = (ImageView) convertView
					.findViewById(R.id.order_item_channel_image);
			helper.order_item_channel_name = (TextView) convertView
					.findViewById(R.id.order_item_channel_name);
			helper.order_item_name = (TextView) convertView
					.findViewById(R.id.order_item_name);
			helper.order_item_star_time = (TextView) convertView
					.findViewById(R.id.order_item_star_time);
			convertView.setTag(helper);
		}

		Helper helper = (Helper) convertView.getTag();

		Order order = getItem(position);
		if (order != null) {
			// The event is rebuilt from the stored JSON on every bind; the Order itself holds no
			// separate name or time fields.
			EventItem event = GsonUtil.transformJson2Vo(
					order.getEventItem_json(), EventItem.class);
			helper.order_item_channel_name.setText(order.getChannel_name());
			
			helper.order_item_name.setText(event.eventname);
			
			// The inherited load call puts the channel image from the EPG image source into the
			// row's ImageView.
			load(order.getChannel_url(), helper.order_item_channel_image, ImageTools.ImageSource.EPG, null);
			
			// Builds the line as date, weekday and time range; for a show from 20:00 to 21:30 the
			// text is the "M月-d日" date, a space, the value from getWeekForDay, a space, then
			// "20:00-21:30".
			helper.order_item_star_time.setText(DateTimeUtil.getFormattTime("M月-d日", event.starttime)
			+" "+DateTimeUtil.getWeekForDay(event.starttime)+" "+DateTimeUtil.getFormattTime("HH:mm", event.starttime)+"-"
			+DateTimeUtil.getFormattTime("HH:mm", event.endtime));
		}

		return convertView;
	}

	class Helper {
		ImageView order_item_channel_image;
		TextView order_item_channel_name;
		TextView order_item_name;
		TextView order_item_star_time;
	}

}
