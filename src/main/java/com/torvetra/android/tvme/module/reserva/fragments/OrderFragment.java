/*
 * Shows the user's saved bookings from AppointDao and lets a long press delete one. loadData reads
 * all bookings and binds them to an OrderAdapter, or shows the empty view when there are none.
 * Clicking the empty view calls loadData again. A long press deletes the booking row, cancels its
 * reminder alarm, then drops the row from the adapter.
 */
package com.torvetra.android.tvme.module.reserva.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.Order;
import com.torvetra.android.tvme.module.reserva.adapter.OrderAdapter;
import com.torvetra.android.tvme.module.reserva.dao.AppointDao;
import com.torvetra.android.tvme.utils.AlarmReceiver;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseFramgment;

import java.util.ArrayList;

@Layout(R.layout.frag_order)
public class OrderFragment extends BaseFramgment {

	@FindById(R.id.order_listview)
	public ListView order_listview;

	@FindById(R.id.list_empty)
	private View list_empty;

	private ArrayList<Order> orderList;
	private OrderAdapter adapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The ListView shows list_empty on its own while the adapter has no items, for example
		// after the last booking is removed.
		order_listview.setEmptyView(list_empty);
		loadData();
	}

	public void loadData() {
		try {
			// Returns null when the table has no rows.
			orderList = AppointDao.getInstance(mContext).getOrderCollects();
			if (orderList != null && orderList.size() > 0) {
				// Each load builds the adapter over the list just read, so a reload shows new bookings.
				adapter = new OrderAdapter(mContext, orderList);
				order_listview.setAdapter(adapter);

				// 长按删除预约
				order_listview
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(
									AdapterView<?> parent, View view,
									int position, long id) {
								// Stays false if anything throws, so a failed delete does not
								// consume the long click.
								boolean result = false;

								Order order = adapter.getItem(position);
								// The stored JSON is parsed to get the eventnumber, which keys
								// both the database delete and the alarm's request code.
								EventItem ei = GsonUtil.transformJson2Vo(order.getEventItem_json(), EventItem.class);
								try {
									AppointDao.getInstance(mContext).removeAppoint(ei);
									// The alarm is cancelled as in ChannelListAdp: same receiver,
									// eventnumber as the request code.
									((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(PendingIntent
											.getBroadcast(mContext, ei.eventnumber, new Intent(mContext, AlarmReceiver.class), 0));
									// The row leaves the list only after the delete and the alarm
									// cancel have both run without throwing; if removeAppoint
									// throws, the row stays.
									adapter.remove(order);
									adapter.notifyDataSetChanged();
									result = true;
								} catch (Exception e) {
									e.printStackTrace();
								}
								return result;
							}
						});
			} else {
				// Covers both the null result and an empty list.
				showEmptyView();
			}
		} catch (Exception e) {
			// A database error is only printed; the list keeps whatever it showed before.
			e.printStackTrace();
		}

	}

	/**
	 * Each call sets a new click listener; clicking the empty view retries loadData.
	 */
	private void showEmptyView() {
		list_empty.setVisibility(View.VISIBLE);
		list_empty.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				loadData();
			}
		});
	}

	@Override
	protected void destroy() {
	}

}
