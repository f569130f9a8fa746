/*
 * Shows a reminder dialog for the EventItem passed as "ei", with the message filled from its event
 * name. Cancel closes the dialog. The other button opens MovieDetailActivity with the event number
 * and then closes the dialog. Without the extra, no text is set and neither button is wired.
 */
package com.torvetra.android.tvme.module.hottv.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseActivity;

@Layout(R.layout.frag_hottv_alert_tv)
public class TVAlertActivity extends BaseActivity {
	@FindById(R.id.alert_title)
	private TextView alert_title;
	@FindById(R.id.alert_message)
	private TextView alert_message;
	@FindById(R.id.alert_cancel)
	private View tv_alert_cancle;
	@FindById(R.id.alert_login)
	private View tv_alert_go;
	
	private EventItem ei;
	@Override
	protected void setUp(Bundle arg0) {
		ei=(EventItem) getIntent().getSerializableExtra("ei");
		if(ei!=null){
			alert_title.setText(getString(R.string.reminder));
			String alarm_reservation_tv=getString(R.string.alarm_reservation_tv);
			// The reminder text resource is used as a format string with the event name filled in.
			alert_message.setText(String.format(alarm_reservation_tv, ei.eventname));
			tv_alert_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			tv_alert_go.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(TVAlertActivity.this, MovieDetailActivity.class);
					i.putExtra("eventnumber", ei.eventnumber);
					startActivity(i);
					// Finishing after startActivity keeps the alert off the back stack under the
					// detail screen.
					finish();
				}
			});
		}
	}

	@Override
	protected void destory() {
	}
}
