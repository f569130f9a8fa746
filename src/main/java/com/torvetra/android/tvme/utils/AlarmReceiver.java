/*
 * Handles a reminder broadcast by showing a toast, vibrating, and opening the reminder screen with
 * the event item carried by the intent.
 */
package com.torvetra.android.tvme.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.Toast;

import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.module.hottv.activitys.TVAlertActivity;

/**
 * 文件: AlarmReceiver.java <br>
 * 描述: 预约接收器，触发震动并跳转预约提醒界面 <br>
 */
public class AlarmReceiver extends BroadcastReceiver {
	private Vibrator vibrator;

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "时间到了", Toast.LENGTH_SHORT).show();
		EventItem ei = (EventItem) intent.getSerializableExtra("eventitem");
		// 启动震动
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = { 100, 400, 100, 400 };// 停止 开启 停止 开启
		// Repeat index -1 plays the pattern once: 100 ms off, 400 on, 100 off, 400 on.
		vibrator.vibrate(pattern, -1);
		// 跳转提示界面
		Intent i = new Intent(context, TVAlertActivity.class);
		// NEW_TASK is needed because a receiver's context is not an Activity.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("ei", ei);
		context.startActivity(i);
	}

}
