/*
 * List adapter for programme search results. Each row shows channel and programme name, a line
 * with date, weekday and start–end time, and a button. The button cancels a reservation made on
 * this page. Otherwise it opens MovieDetailActivity when DateTimeUtil.isOverTime is false, or
 * makes a reservation when it is true. Reserving and cancelling need a logged-in user, go through
 * AppointDao, and set or cancel an AlarmManager wake-up. map holds the per-page state keyed by
 * eventnumber, and both drawing and clicks read it.
 */
package com.torvetra.android.tvme.module.search.adapter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.reserva.dao.AppointDao;
import com.torvetra.android.tvme.shared.dialog.LoginDialog;
import com.torvetra.android.tvme.ui.NXAdapter;
import com.torvetra.android.tvme.utils.AlarmReceiver;
import com.torvetra.android.tvme.utils.DateTimeUtil;
import com.torvetra.android.tvme.utils.ShareTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchResultEvent extends NXAdapter<EventItem> {

    private LayoutInflater mInflater;
    private Context mContext;
    private AppointDao dao;
    /**
     * Only items toggled through this adapter have entries; for example, reserving event 42 stores
     * 42→0 and cancelling it stores 42→1.
     */
    private SparseArray<Integer> map;//0 预约成功   1 取消预约的状态
    public SearchResultEvent(Context context, ArrayList<EventItem> objects) {
        super(context, R.layout.search_item_event, objects);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        map = new SparseArray<>();
        dao = AppointDao.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final Helper helper = new Helper();
            convertView = mInflater.inflate(R.layout.search_item_event, null);
            helper.title = (TextView) convertView.findViewById(R.id.search_item_title);
            helper.time = (TextView) convertView.findViewById(R.id.search_item_time);
            helper.reserve = (TextView) convertView.findViewById(R.id.search_item_reserve);
            convertView.setTag(helper);
        }
        Helper helper = (Helper) convertView.getTag();
        final EventItem e = getItem(position);

        // Date, weekday and both HH:mm times are all formatted from the starttime and endtime
        // strings.
        helper.title.setText(e.channelname + " - " + e.eventname);
        helper.time.setText(DateTimeUtil.getFormattTime("M月-d日", e.starttime) + " " + DateTimeUtil.getWeekForDay(e.starttime)
                + " " + DateTimeUtil.getFormattTime("HH:mm", e.starttime) + "-" + DateTimeUtil.getFormattTime("HH:mm", e.endtime));
        // When isOverTime is false the button shows the detail image; the else branch is the
        // reservable case.
        if (!DateTimeUtil.isOverTime(e.starttime)) {
            helper.reserve.setBackgroundResource(R.drawable.event_detail);
        } else {
            // 未开播的显示预约按钮（本页预约过的为按下状态），复用的行不留前一条的图
            helper.reserve.setBackgroundResource(isAppointMem(e) ? R.drawable.channel_item_detail_appointment_press
                    : R.drawable.channel_item_detail_appointment_normal);
        }
        // The click handler uses the captured item e rather than reading this tag back.
        helper.reserve.setTag(e);

        // A new listener is set on every bind, so a recycled button always acts on its current
        // row's item.
        helper.reserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = ShareTools.getUserId(mContext);
                // Without a stored user id a login dialog is created, and nothing else changes.
                if (TextUtils.isEmpty(uid)) {
                    new LoginDialog(mContext);
                } else {
                    if (e != null) {
                        // A reservation made on this page is cancelled first, whatever isOverTime
                        // now reports.
                        if (isAppointMem(e)) {
                            try {
                                dao.removeAppoint(e);
                                AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                                Intent intent = new Intent(mContext, AlarmReceiver.class);
                                intent.putExtra("eventitem", e);
                                // eventnumber is the request code and the intent targets the same
                                // AlarmReceiver as in the reserve branch. The PendingIntent
                                // therefore matches the one registered there, and cancel removes
                                // that alarm.
                                PendingIntent sender = PendingIntent.getBroadcast(mContext, e.eventnumber, intent, 0);
                                am.cancel(sender);
                                // Storing 1 makes isAppointMem false for this item on later binds
                                // and clicks. It is reached only if the DAO removal and alarm
                                // cancel did not throw.
                                map.put(e.eventnumber, 1);
                                Toast.makeText(mContext, "取消预约成功", Toast.LENGTH_SHORT).show();
                                // The image after cancelling follows the same isOverTime rule as
                                // getView. The drawable's name is also stored under
                                // tag_img_drawable_name.
                                if(!DateTimeUtil.isOverTime(e.starttime)){
                                    ((TextView) v).setBackgroundResource(R.drawable.event_detail);
                                    v.setTag(R.id.tag_img_drawable_name,"event_detail");
                            }else{
                                    ((TextView) v).setBackgroundResource(R.drawable.channel_item_detail_appointment_normal);
                                    v.setTag(R.id.tag_img_drawable_name,"item_detail_appointment_normal");
                            }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An unreserved item with isOverTime false opens its detail screen,
                            // with the same extras as the search list's own event click.
                            if(!DateTimeUtil.isOverTime(e.starttime)){
                                Intent intent = new Intent(mContext, MovieDetailActivity.class);
                                intent.putExtra("eventnumber", e.eventnumber);
                                intent.putExtra("liveurl", e.liveurl);
                                mContext.startActivity(intent);
                            }else{
                                try {
                                    // The item is stored with an empty second argument and its
                                    // channel name. starttime is then parsed as yyyy-MM-dd HH:mm
                                    // in the default time zone for an RTC_WAKEUP alarm. A
                                    // starttime that does not match throws after the item is
                                    // stored, leaving the alarm, image and map unchanged.
                                    AppointDao.getInstance(mContext).addAppoint(e, "", e.channelname);
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                    Date d = formatter.parse(e.starttime);
                                    long startMillis = d.getTime();
                                    Logger.i("appoint time ", e.starttime);
                                    Intent intent = new Intent(mContext, AlarmReceiver.class);
                                    intent.putExtra("eventitem", e);
                                    PendingIntent sender = PendingIntent.getBroadcast(mContext, e.eventnumber, intent, 0);
                                    AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                                    am.set(AlarmManager.RTC_WAKEUP, startMillis, sender);
                                    v.setBackgroundResource(R.drawable.channel_item_detail_appointment_press);
                                    // Storing 0 marks the item reserved, so the next bind draws
                                    // the pressed image and the next click cancels.
                                    map.put(e.eventnumber, 0);
                                    Toast.makeText(mContext, "预约成功", Toast.LENGTH_SHORT).show();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });
        return convertView;
    }

    class Helper {
        TextView title;
        TextView time;
        TextView reserve;
    }

    /**
     * A get with default -1 covers items never toggled here, so only an explicit 0 counts as
     * reserved.
     */
    private boolean isAppointMem(EventItem item){
        int status = map.get(item.eventnumber,-1);
        if(status == 0){
            return true;
        }else{
            return false;
        }
    }
}
