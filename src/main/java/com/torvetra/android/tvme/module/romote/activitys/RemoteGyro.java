/*
 * Turns the phone's gyroscope into a pointer remote. It forwards typed text, power presses and
 * taps, and sends each key or pointer action both through RemoteControllerClient and as a raw XML
 * packet over TCP. Setup ties a fade-out thread, a main-screen Handler and a persisted sensitivity
 * slider together. The gyroscope listener is registered in onResume and removed in onPause, and
 * each registration resets the timestamp that sensor deltas are measured from.
 */
package com.torvetra.android.tvme.module.romote.activitys;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.torvetra.android.catchpacket.Hisense_CommonParameter;
import com.torvetra.android.catchpacket.RemoteCatchpacketClient;
import com.torvetra.android.catchpacket.common.Constants;
import com.torvetra.android.catchpacket.utils.ByteUtils;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.common.utils.SharedPrefsUtil;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.remotecontroller.RemoteControllerClient;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

@Header(headerRes = R.layout.header_menu_remote, type = Title_Type.TITLE)
@Layout(R.layout.layout_remote_gyro)
public class RemoteGyro extends BaseActivity
		implements View.OnClickListener, SensorEventListener {

	private static final String TAG = RemoteGyro.class.getSimpleName();

	private static final String PROGRESS_KEY = "progress_key_gyro";

	/**
	 * Converts the sensor's nanosecond timestamps to seconds.
	 */
	private static final float NS2S = 1.0f / 1000000000.0f;

	ImageView imageView;

	private EditText mtext = null;
	/**
	 * Fires on every edit and sends the whole current text each time, not just the changed
	 * characters.
	 */
	TextWatcher mEditWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			Logger.d(TAG,
					"EditText" + mtext.getText().toString() + "16进制字符串为"
							+ ByteUtils.bytesToHexString(ByteUtils
									.string2bytes(mtext.getText().toString())));

			// 发送文本输入指令
			RemoteCatchpacketClient
					.sendTCPacket(
							Constants.ServerIp,
							Constants.DEST_TCPIP_PORT,
							ByteUtils
									.string2bytes("<message id=\"Cp-6\" to=\"LED32K600X3D28\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"INPUTMETHOD_CONTROL\"  type=\"input\"  param=\"\" ctrl=\"INPUTMETHOD_CONTROL\" value=\"SEND_EDIT_CONTENT$"
											+ TextUtils.htmlEncode(mtext.getText().toString())
											+ "\"/><pwd></pwd></query></message>"));
			// A logged-in Tvmi TV gets the same full text as its text packet.
			RemoteControllerClient.sendText(mtext.getText().toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private boolean mSensorOn = true;

	private SensorManager mSensorManager;
	private Sensor mGyroscpeSensor;
	private long mTimestamp;

	private Button btn_powergButton = null;
	private Button btn_speedaddgButton = null;
	private Button btn_speedminusgButton = null;
	private EditText edit_textsubmit = null;

	private SeekBar seekBar = null;
	/**
	 * Gyro multiplier taken from the slider; a value of 0 is treated as 1 when movement is sent.
	 */
	private int mSensitivity;

	int image_alpha = 255;
	boolean isrung = false;

	// **************震动**************
	private Vibrator mVibrator01;

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.powerswitch:

				mVibrator01 = (Vibrator) getApplication().getSystemService(
						VIBRATOR_SERVICE);
				// The vibration pattern waits 100 ms, vibrates 25 ms, waits 100 ms and vibrates 25
				// ms; a repeat index of -1 plays it once.
				mVibrator01.vibrate(new long[] { 100, 25, 100, 25 }, -1);
				// 发送电源指令
				RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER);
				RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_POWER);

				RemoteCatchpacketClient
						.sendTCPacket(
								Constants.ServerIp,
								Constants.DEST_TCPIP_PORT,
								"<message id=\"9D-579\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_POWER\"/><pwd></pwd></query></message>");

				break;

			case R.id.speedadd_gyro:
				mVibrator01 = (Vibrator) getApplication().getSystemService(
						VIBRATOR_SERVICE);
				mVibrator01.vibrate(new long[] { 100, 25, 100, 25 }, -1);
				int speedadd_gyro_value = seekBar.getProgress();
				// SeekBar clamps the value to its range, so pressing at either end changes
				// nothing; any real change goes through onProgressChanged, which updates and saves
				// the sensitivity.
				seekBar.setProgress(speedadd_gyro_value + 1);
				break;

			case R.id.speedminus_gyro:
				mVibrator01 = (Vibrator) getApplication().getSystemService(
						VIBRATOR_SERVICE);
				mVibrator01.vibrate(new long[] { 100, 25, 100, 25 }, -1);

				int speedminus_gyro_value = seekBar.getProgress();

				seekBar.setProgress(speedminus_gyro_value - 1);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.header_right1:
			mVibrator01 = (Vibrator) getApplication().getSystemService(
					VIBRATOR_SERVICE);
			mVibrator01.vibrate(new long[] { 100, 25, 100, 25 }, -1);
			Intent result = new Intent();
			// Closes the screen and reports RESULT_OK to the caller.
			setResult(RESULT_OK, result);
			finish();
			break;
		}
	}

	@Override
	protected void setUp(Bundle savedInstanceState) {
		HeaderHelper.setTitle(this, getString(R.string.header_menu_remote));
		HeaderHelper.initBack(this);
		HeaderHelper.initheader(this, R.id.header_right1,
				R.drawable.header_menu_remote_nav_selector);
		findViewById(R.id.header_right1).setOnClickListener(this);

		mtext = (EditText) findViewById(R.id.edittext);
		mtext.addTextChangedListener(mEditWatcher);

		// Keeps the fade thread looping until updateAlpha brings the alpha to 0.
		isrung = true;
		imageView = (ImageView) findViewById(R.id.imageviewgyro);
		imageView.setAlpha(image_alpha);

		// 逐步降低图片透明度，直到完全透明
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isrung) {
					try {
						Thread.sleep(80);
						updateAlpha();

					} catch (InterruptedException e) {
						e.printStackTrace();

					}
				}
			}
		}).start();

		// The image is only changed in handleMessage, on the thread that created this Handler, and
		// never on the fade thread.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// 更新界面上，与透明度相关的控件
				imageView.setAlpha(image_alpha);
				// 更新界面（重绘制）
				imageView.invalidate();

			}

		};

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mGyroscpeSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE);

		seekBar = (SeekBar) findViewById(R.id.sensitivity_gyro);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Every change, from the user or from code, is saved straight away, so the value
				// is restored the next time the screen opens.
				mSensitivity = progress;
				SharedPrefsUtil.putValue(getApplicationContext(), PROGRESS_KEY,
						progress);
			}
		});
		// This runs after the listener is attached, so restoring a non-zero value also sets
		// mSensitivity through onProgressChanged.
		seekBar.setProgress(SharedPrefsUtil.getValue(getApplicationContext(),
				PROGRESS_KEY, 0));

		btn_powergButton = (Button) findViewById(R.id.powerswitch);
		btn_speedaddgButton = (Button) findViewById(R.id.speedadd_gyro);
		btn_speedminusgButton = (Button) findViewById(R.id.speedminus_gyro);
		edit_textsubmit = (EditText) findViewById(R.id.edittext);

		btn_powergButton.setOnClickListener(listener);
		btn_speedaddgButton.setOnClickListener(listener);
		btn_speedminusgButton.setOnClickListener(listener);

	}

	@Override
	protected void destory() {

	}

	Handler mHandler;

	/**
	 * Lowers the alpha by 7 for each 80 ms tick. Starting at 255, it reaches 3 after 36 ticks; the
	 * 37th tick clamps it to 0 and stops the loop, which takes about 3 seconds.
	 */
	public void updateAlpha() {

		if (this.image_alpha - 7 >= 0) {
			this.image_alpha = this.image_alpha - 7;
		} else {
			this.image_alpha = 0;
			isrung = false;
		}

		// A message with no payload is enough, because the handler reads image_alpha directly.
		mHandler.sendMessage(mHandler.obtainMessage());

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// The first event after registering (mTimestamp reset to 0) only sets the time the next
		// one measures from, so no movement is sent for it.
		if (mTimestamp == 0) {
			mTimestamp = event.timestamp;
			return;
		}
		// Example: timestamps 20,000,000 ns apart give dT = 0.02 s.
		final float dT = (event.timestamp - mTimestamp) * NS2S;
		// Rotation rate in rad/s times dT gives the angle turned since the last event. For
		// example, 0.5 rad/s over 0.02 s gives 0.01.
		final float angleX = event.values[0] * dT;

		final float angleZ = event.values[2] * dT;
		// The Z rotation drives horizontal motion and the X rotation drives vertical motion, both
		// negated. With angleZ = 0.01 and sensitivity 5, the value sent is -0.05.
		final int sensitivity = mSensitivity == 0 ? 1 : mSensitivity;
		RemoteControllerClient.sendSensorData(Sensor.TYPE_GYROSCOPE, 100,
				new float[] { -angleZ * sensitivity,
						-angleX * sensitivity });

		Logger.d(TAG, "X:" + -angleZ * sensitivity + "Y" + -angleX);

		// 发送鼠标移动指令
		RemoteCatchpacketClient
				.sendTCPacket(
						Constants.ServerIp,
						Constants.DEST_TCPIP_PORT,
						Hisense_CommonParameter.GetMOUSEKEY(-angleZ
								* sensitivity * 400 * 16 / 9, -angleX
								* sensitivity * 400));

		// Saving this event's time makes the next event measure only the interval since this one.
		mTimestamp = event.timestamp;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onResume() {
		regiesterSensor();
		super.onResume();
	}

	private void regiesterSensor() {
		// Clearing the timestamp makes the first event after a resume only set a baseline, so the
		// time spent paused is never counted as movement.
		mTimestamp = 0;
		mSensorManager.registerListener(this, mGyroscpeSensor,
				SensorManager.SENSOR_DELAY_GAME);
	}

	private void unregiesterSensor() {
		// Removing the listener on pause stops gyro events, and the packets they cause, while the
		// screen is not visible.
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onPause() {
		unregiesterSensor();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Only touches not handled by child views reach this method. Pointer events are sent at
		// 0,0, so they report press and release, not position.
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mSensorOn) {
				RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_DOWN,
						0, 0);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (mSensorOn) {
				RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_UP, 0,
						0);
				// 发送鼠标左键抬起指令
				RemoteCatchpacketClient
						.sendTCPacket(
								Constants.ServerIp,
								Constants.DEST_TCPIP_PORT,
								"<message id=\"SP-15\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_LEFTMOUSEKEYS\"/><pwd></pwd></query></message>");
			}
			break;
		}
		// Returning true consumes ACTION_DOWN, which is needed for the matching ACTION_UP to
		// arrive here.
		return true;
	}

}
