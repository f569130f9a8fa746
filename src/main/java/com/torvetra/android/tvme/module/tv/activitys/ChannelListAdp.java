/*
 * Lists one channel's programme events, one row per EventItem, with a button on each row that
 * books or cancels a reminder. Booking state per event number is cached in a SparseArray. The
 * cache is filled from AppointDao the first time a row is shown and updated on each click, so
 * later redraws skip the DAO. A booking stores the event through AppointDao and sets an RTC_WAKEUP
 * alarm that broadcasts to AlarmReceiver at the parsed start time. Cancelling removes the record
 * and cancels the alarm with the same request code. Callers append with addData and then call
 * notifyDataSetChanged, which also refreshes the reference time.
 */
package com.torvetra.android.tvme.module.tv.activitys;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.reserva.dao.AppointDao;
import com.torvetra.android.tvme.shared.dialog.LoginDialog;
import com.torvetra.android.tvme.utils.AlarmReceiver;
import com.torvetra.android.tvme.utils.DateTimeUtil;
import com.torvetra.android.tvme.utils.ShareTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChannelListAdp extends BaseAdapter {

	private LayoutInflater inflater;
	private Calendar calendar = null;
	/**
	 * Cache keyed by eventnumber; a missing key reads as -1, meaning the DAO has not been asked
	 * yet.
	 */
	private SparseArray<Integer> map;

	private AppointDao dao;
	private ArrayList<EventItem> events = new ArrayList<EventItem>();
	private Context mContext;

	private String channelUrl;
	private String channelName;
	private String liveurl;
	/**
	 * Reference time for every isOverTime2 check; it is set at construction and changes only on
	 * notifyDataSetChanged.
	 */
	private Date curDate;

	/**
	 * Calendar date taken once at construction and used only by jumpDetailActivity, so it is not
	 * refreshed later.
	 */
	private int cur_year;
	private int cur_month;
	private int cur_day;

	public ChannelListAdp(Context context, String cName,String cUrl,String liveurl) {
		inflater = LayoutInflater.from(context);
		map = new SparseArray<Integer>();
		dao = AppointDao.getInstance(context);
		mContext = context;
		curDate = new Date();

		this.channelName = cName;
		this.channelUrl = cUrl;
		this.liveurl = liveurl;
		calendar = Calendar.getInstance();
		cur_year = calendar.get(Calendar.YEAR);
		cur_month = calendar.get(Calendar.MONTH);
		cur_day = calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final EventItem item = events.get(position);

		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.channel_list_item, null);
			holder = new ViewHolder();
			holder.channel_title = (TextView) convertView
					.findViewById(R.id.channel_title);
			holder.channel_time = (TextView) convertView
					.findViewById(R.id.channel_time);
			holder.img_btn = (ImageView) convertView.findViewById(R.id.img_btn);
			// Attached once per inflated view, so it reads the event from the button's tag, which
			// is rebound on every getView; a recycled row therefore acts on the event it now
			// shows.
			holder.img_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EventItem e = (EventItem) v.getTag();
					if (e != null) {
						// Decides from the cache alone: an event never shown in a row reads -1 and
						// is treated as not booked.
						if (isAppointMem(e)) {
							try {
								dao.removeAppoint(e);
								AlarmManager alarmManager = (AlarmManager) mContext
										.getSystemService(Context.ALARM_SERVICE);
								Intent intent = new Intent(mContext,
										AlarmReceiver.class);
								// Same target class and request code eventnumber as when booking;
								// extras play no part in PendingIntent matching, so this finds the
								// alarm set then.
								PendingIntent pendingIntent = PendingIntent
										.getBroadcast(mContext, e.eventnumber,
												intent, 0);
								alarmManager.cancel(pendingIntent);
								// 取消提醒的话则map放1
								map.put(e.eventnumber, 1);
								Toast.makeText(mContext, "取消预约成功", Toast.LENGTH_SHORT)
										.show();
								// The drawable-name tag is written next to the background, because
								// the not-booked branch below reads that tag to choose its action.
								if (DateTimeUtil.isOverTime2(e.starttime,
										curDate)) {
									((ImageView) v)
											.setBackgroundResource(R.drawable.event_detail);
									v.setTag(R.id.tag_img_drawable_name,
											"event_detail");
								} else {
									((ImageView) v)
											.setBackgroundResource(R.drawable.channel_item_detail_appointment_normal);
									v.setTag(R.id.tag_img_drawable_name,
											"item_detail_appointment_normal");
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							if (DateTimeUtil.isOverTime2(e.starttime, curDate)) {
								ImageView img = (ImageView) v;
								img.getBackground();
								String dName = (String) img
										.getTag(R.id.tag_img_drawable_name);
								// The tag works as a two-step state: the first click on such an
								// event swaps in event_detail and shows a toast, and a click when
								// it already reads event_detail opens the detail screen.
								if ("event_detail".equals(dName)) {
									jumpDetailActivity(e);
								} else {
									img.setBackgroundResource(R.drawable.event_detail);
									img.setTag(R.id.tag_img_drawable_name,
											"event_detail");
									Toast.makeText(mContext, "该节目不能预约",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								String uid = ShareTools.getUserId(mContext);
								// Booking needs a non-empty user id; without one only a
								// LoginDialog is built, and neither the DAO nor the cache changes.
								if (TextUtils.isEmpty(uid)) {
									new LoginDialog(mContext);
								} else {
									try {
										ImageView img = (ImageView) v;
										
										// The record is added before the start time is parsed; a
										// starttime not in yyyy-MM-dd HH:mm:ss form throws below
										// and is caught, which leaves the cache and button
										// unchanged although the record exists.
										AppointDao.getInstance(mContext).addAppoint(e, channelUrl, channelName);
										SimpleDateFormat formatter = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										Date d = formatter.parse(e.starttime);
										// Parsed in the device's default time zone, giving epoch
										// milliseconds for the alarm.
										long startMillis = d.getTime();
										Log.i("appoint time ", e.starttime);
										Intent intent = new Intent(mContext,
												AlarmReceiver.class);
										intent.putExtra("eventitem", e);
										PendingIntent pendingIntent = PendingIntent
												.getBroadcast(mContext,
														e.eventnumber, intent,
														0);
										AlarmManager alarmManager = (AlarmManager) mContext
												.getSystemService(Context.ALARM_SERVICE);
										alarmManager.set(
												AlarmManager.RTC_WAKEUP,
												startMillis, pendingIntent);

										img.setBackgroundResource(R.drawable.channel_item_detail_appointment_press);
										// 预约的话则map放0
										map.put(e.eventnumber, 0);
										Toast.makeText(mContext, "预约成功",
												Toast.LENGTH_SHORT).show();
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						}
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rebinds the event on every call so the shared click listener sees the current row.
		holder.img_btn.setTag(item);
		holder.channel_title.setText(item.eventname);
		holder.channel_time.setText(DateTimeUtil.getStartEndTime(
				item.starttime, item.endtime));

		// 预约状态缓存在SparseArray中：0已预约，1未预约，-1未查询
		int value = map.get(item.eventnumber, -1);
		// First display of this event: ask the DAO once and cache 0 or 1, so later scrolls redraw
		// from memory.
		if (value == -1) {
			boolean isAppoint = isAppoint(item);

			map.put(item.eventnumber, isAppoint ? 0 : 1);
			if (isAppoint) {
				holder.img_btn
						.setBackgroundResource(R.drawable.channel_item_detail_appointment_press);
			} else {
				if (DateTimeUtil.isOverTime2(item.starttime, curDate)) {
					holder.img_btn.setBackgroundResource(R.drawable.event_detail);
					holder.img_btn
							.setTag(R.id.tag_img_drawable_name, "event_detail");
				} else {
					holder.img_btn
							.setBackgroundResource(R.drawable.channel_item_detail_appointment_normal);
					holder.img_btn
							.setTag(R.id.tag_img_drawable_name,
									"item_detail_appointment_normal");
				}

			}
		} else {
			// 0 is booked and 1 is not booked; the drawable for 1 also depends on the refreshed
			// curDate.
			if (value == 0) {
				holder.img_btn
						.setBackgroundResource(R.drawable.channel_item_detail_appointment_press);
			} else if (value == 1) {
				if (DateTimeUtil.isOverTime2(item.starttime, curDate)) {
					holder.img_btn.setBackgroundResource(R.drawable.event_detail);
					holder.img_btn
							.setTag(R.id.tag_img_drawable_name, "event_detail");
				} else {
					holder.img_btn
							.setBackgroundResource(R.drawable.channel_item_detail_appointment_normal);
					holder.img_btn
							.setTag(R.id.tag_img_drawable_name,
									"item_detail_appointment_normal");
				}
			}
		}
		return convertView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position at or past the event count is ignored instead of failing in getItem.
		if (position < events.size()) {
			EventItem e = getItem(position);
			if (e != null) {
				jumpDetailActivity(e);
			}
		}
	}

	private boolean isAppointMem(EventItem item) {
		int value = map.get(item.eventnumber, -1);
		return value == 0;
	}

	/**
	 * Any DAO failure is logged and counts as not booked.
	 */
	private boolean isAppoint(EventItem item) {
		boolean exist = false;
		try {
			exist = dao.isExists(item);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return exist;
	}

	@Override
	public int getCount() {
		return events.size();
	}

	@Override
	public EventItem getItem(int position) {
		return events.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The event number doubles as the stable row id.
		return getItem(position).eventnumber;
	}

	public void addData(ArrayList<EventItem> list) {
		// Appends without clearing and without notifying; cached states for earlier events stay
		// valid because they are keyed by event number.
		this.events.addAll(list);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Refreshed after the base call, so time-dependent drawables use the new time on the next
		// redraw.
		curDate = new Date();
	}

	static class ViewHolder {
		public TextView channel_time;
		public TextView channel_title;
		public ImageView img_btn;
	}

	private void jumpDetailActivity(EventItem e) {
		Intent intent = new Intent(mContext, MovieDetailActivity.class);
		intent.putExtra("eventnumber", e.eventnumber);
		// The live URL is attached only when isOverTime2, given the construction date and the
		// event's start and end, reports true.
		if (DateTimeUtil.isOverTime2(cur_year, cur_month, cur_day,
				e.starttime, e.endtime)) {
			intent.putExtra("liveurl", liveurl);
		}
		mContext.startActivity(intent);
	}
}
