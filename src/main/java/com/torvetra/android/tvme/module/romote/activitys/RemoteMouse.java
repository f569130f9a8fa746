/*
 * Turns touches on the activity surface into remote mouse input for a TV. Each gesture is sorted
 * into click, move or drag. Moves are sent as relative deltas scaled by the sensitivity setting,
 * through both RemoteControllerClient and RemoteCatchpacketClient. Taps are counted on ACTION_UP:
 * a second or third tap resolves earlier taps at once, and a lone tap is left for the
 * ClickObserver thread, which shares the volatile tap count and timestamps. A seek bar sets the
 * sensitivity and saves it in shared preferences, buttons adjust it or send power, the text field
 * forwards its whole content on each edit, and a background loop fades the mouse image.
 */
package com.torvetra.android.tvme.module.romote.activitys;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.torvetra.android.catchpacket.Hisense_CommonParameter;
import com.torvetra.android.catchpacket.RemoteCatchpacketClient;
import com.torvetra.android.catchpacket.common.Constants;
import com.torvetra.android.catchpacket.utils.ByteUtils;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.common.utils.SharedPrefsUtil;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.remotecontroller.RemoteControllerClient;
import com.torvetra.android.catchpacket.AsyncWorker;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

@Header(headerRes = R.layout.header_menu_remote, type = Title_Type.TITLE)
@Layout(R.layout.layout_remote_mouse)
public class RemoteMouse extends BaseActivity implements OnClickListener{
	private static final String TAG = RemoteMouse.class.getSimpleName();
	
	/**
	 * A single tap fires only once 200 ms pass with no second tap; a second tap must follow the
	 * first within 150 ms (this value minus 50) to stay a double.
	 */
	private static final int DOUBLE_CLICK_DELAY = 200;		// ms 
	/**
	 * For a triple, the third tap must land within 350 ms of the first, as well as within 150 ms
	 * of the second.
	 */
	private static final int TRIPLE_CLICK_DELAY = 350;		// ms
	/**
	 * A press held at least this long before it moves turns into a drag instead of a pointer move.
	 */
	private static final int DELAY_BETWEEN_CLICK_AND_DRAG = 150;		// ms
	/**
	 * Pixel threshold, compared with the sum of the x and y offsets taken from getMoveDistance,
	 * below which an early move still counts as a tap.
	 */
	private static final int MIN_MOVE_DISTANCE = 16;
	
	private static final int MODE_NONE = 0x0;
	private static final int MODE_CLICK = 0x1;
	private static final int MODE_MOVE = 0x2;
	private static final int MODE_DRAG = 0x3;

	
	public static final int MSG_SEND_MOTION_EVENT = 0;
	
	/**
	 * Wall-clock times of the tap releases; volatile because the ClickObserver thread reads them
	 * while the UI thread writes them.
	 */
	private volatile long mClick1Time = 0;
	private volatile long mClick2Time = 0;
	private volatile long mClick3Time = 0;
	/**
	 * Taps waiting to be resolved; both the UI thread and ClickObserver reset it.
	 */
	private volatile int mClickTimes;
	private int mDisplayWidth, mDisplayHeight;
	private int mMouseMode = MODE_NONE;
	/**
	 * Reference point for relative deltas, set on ACTION_DOWN and after each move is sent.
	 */
	private float mOldX = 0, mOldY = 0;
	private ClickObserver mClickObserver;
	Handler mHandler;
	private HandlerThread mHandlerThread;
	/**
	 * Seek bar progress used as a movement multiplier; zero is treated as 1 when moving.
	 */
	private int mSensitivity;
	private static final String PROGRESS_KEY =
            "progress_key_mouse";
	// button初始化
	private Button btn_powermButton = null;
	private Button btn_speedaddmButton = null;
	private Button btn_speedminusmButton = null;
	private EditText edit_textsubmit = null;
	private SeekBar seekBar = null;
	private EditText mtext = null;
	private Vibrator mVibrator01;      // 震动
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case  R.id.header_right1:
			mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
			//震动        
			 mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
			Intent result = new Intent();
			setResult(RESULT_OK, result);
			finish();
			break;
		}
	}
	
	
	/**
	 * @Description:click返回
	 * @param v
	 */
	public void onBack(View v){
		
		// Sends KEYCODE_BACK as an ACTION_DOWN followed by an ACTION_UP, the same pairing used for mouse
		// buttons.
		RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		
	}
	
 
	
	/**
	 * Resolves taps when no further tap arrives in time, polling every 50 ms while the mode is
	 * click. For example, one tap released at t=0 is seen at about t=250, and 250 > 200 fires a
	 * single click.
	 */
	public final class ClickObserver extends AsyncWorker {
		private boolean toKill = false;
		
		/**
		 * The loop sees the flag only after its current sleep, so the thread can run for up to one
		 * more 50 ms tick.
		 */
		public void kill() {
			toKill = true;
			cancel();
		}
		
		@Override
		public void run() {
			while (!toKill) {
				long now = System.currentTimeMillis();
				if (mMouseMode == MODE_CLICK) {
					switch (mClickTimes) {
					case 1:
						if (now - mClick1Time > DOUBLE_CLICK_DELAY) {
							performSingleClick();
							mClickTimes = 0;
						}
						break;
					case 2:
						// Taps at t=0 and t=100 become a double at about t=300, since 300-100 =
						// 200 > 150.
						if (now - mClick2Time > (DOUBLE_CLICK_DELAY-50) || now - mClick1Time > TRIPLE_CLICK_DELAY) {
							performDoubleClick();
							mClickTimes = 0;
						}
						break;
					case 3:
						performTripleClick();
						mClickTimes = 0;
						break;
					default:
						mClickTimes = 0;
						break;
					}
				}
				
				try {
					Thread.sleep(50);
				} catch (Exception e) {}
			}
		}
	}
	
	ImageView imageView;
	int image_alpha=255;
	boolean isrung=false;
	/**
	 * Lowers alpha by 7 per call and clamps at 0, which also ends the fade loop; from 255, 37
	 * calls at 80 ms each reach 0 in about 3 s. Each call posts a message so the main-thread
	 * handler applies the value.
	 */
	public void updateAlpha(){
		if(image_alpha-7>=0)
		{
			image_alpha=image_alpha-7;
		}
		else
		{
			image_alpha=0;
			isrung=false;
		}
		mHandler.sendMessage(mHandler.obtainMessage());
	}
	@Override
	protected void onDestroy() {
		if (mClickObserver != null) mClickObserver.kill();
		if (mHandlerThread != null) mHandlerThread.quit();
		super.onDestroy();
	}
	
	private void sendMotionEvent(int action, float x, float y) {
	}
	
	private void performSingleClick() {
		Logger.d(TAG, "performSingleClick. ");
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_DOWN,0,0);
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_UP,0,0);
		//mouse click
		RemoteCatchpacketClient.sendTCPacket(Constants.ServerIp, Constants.DEST_TCPIP_PORT, "<message id=\"SP-15\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_LEFTMOUSEKEYS\"/><pwd></pwd></query></message>");

	}
	
	private void performDoubleClick() {
		Logger.d(TAG, "performDoubleClick. ");
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_DOWN,0,0);
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_UP,0,0);
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_DOWN,0,0);
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_UP,0,0);
		//mouse click
				RemoteCatchpacketClient.sendTCPacket(Constants.ServerIp, Constants.DEST_TCPIP_PORT, "<message id=\"SP-15\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_LEFTMOUSEKEYS\"/><pwd></pwd></query></message>");
				RemoteCatchpacketClient.sendTCPacket(Constants.ServerIp, Constants.DEST_TCPIP_PORT, "<message id=\"SP-15\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_LEFTMOUSEKEYS\"/><pwd></pwd></query></message>");
	}
	
	private void performTripleClick() {
		Logger.d(TAG, "performTripleClick. ");
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_DOWN,0,0);
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_UP,0,0);
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_DOWN,0,0);
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_UP,0,0);
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_DOWN,0,0);
		RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_UP,0,0);
		//mouse click
				RemoteCatchpacketClient.sendTCPacket(Constants.ServerIp, Constants.DEST_TCPIP_PORT, "<message id=\"SP-15\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_LEFTMOUSEKEYS\"/><pwd></pwd></query></message>");
				RemoteCatchpacketClient.sendTCPacket(Constants.ServerIp, Constants.DEST_TCPIP_PORT, "<message id=\"SP-15\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_LEFTMOUSEKEYS\"/><pwd></pwd></query></message>");
				RemoteCatchpacketClient.sendTCPacket(Constants.ServerIp, Constants.DEST_TCPIP_PORT, "<message id=\"SP-15\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_LEFTMOUSEKEYS\"/><pwd></pwd></query></message>");
	}
	
	/**
	 * Returns the largest Manhattan distance from (x, y) over all pointers, or 0 for a null event;
	 * a pointer at (110, 95) measured from (100, 100) gives 10+5 = 15, still under the move
	 * threshold.
	 */
	private float getMoveDistance(float x, float y, MotionEvent event) {
		float dist = 0;
		float tmp;
		if (event == null) return dist;
		for (int i = 0; i < event.getPointerCount(); i++) {
			tmp = Math.abs(event.getX(i) - x) + Math.abs(event.getY(i) - y);
			if (dist < tmp) {
				dist = tmp;
			}
		}
		return dist;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Logger.d(TAG, "[MOUSE]onTouchEvent. event=" + event + "********" + RemoteControllerClient.isLogined());
		
		// getAction keeps the pointer index bits, so a second finger going down or up lands in the
		// default branch and drops the gesture.
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mMouseMode = MODE_CLICK;
			mOldX = x;
			mOldY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// The one-pass loop lets the click case break out before any movement is sent.
			do {
			int pointerCount = 0;
			if (event != null)
				pointerCount = event.getPointerCount();
			long pressDuration = event.getEventTime() - event.getDownTime();
			float distance = getMoveDistance(mOldX, mOldY, event);

			// A gesture is classified only while it is still none or click; once it is move or
			// drag it stays so until the finger lifts.
			if (mMouseMode == MODE_NONE || mMouseMode == MODE_CLICK) {
				// At 100 ms and distance 10 the move is ignored; at 200 ms the gesture becomes a
				// drag and sends a press first; at 100 ms and distance 20 it becomes a move.
				if (distance < MIN_MOVE_DISTANCE && pressDuration < DELAY_BETWEEN_CLICK_AND_DRAG)  {
					mMouseMode = MODE_CLICK; // to ignore the motion event
					break;
				}
				else if (pressDuration >= DELAY_BETWEEN_CLICK_AND_DRAG) {
					mMouseMode = MODE_DRAG;
					
					RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_DOWN,0,0);
				}
				else {
					mMouseMode = MODE_MOVE;
				}
			}
			
			// With sensitivity 5, a 3 px finger step sends 15 through RemoteControllerClient and
			// 7.5 in the packet, which halves the delta.
			int sensitivity = mSensitivity;
			if (sensitivity==0) {
				sensitivity = 1;
			}
			RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_MOVE,(x-mOldX)*sensitivity,(y-mOldY)*sensitivity);
			Logger.d(TAG,"x移动的相对值为："+(x-mOldX)+"y移动的相对值为："+(y-mOldY));
			RemoteCatchpacketClient.sendTCPacket(Constants.ServerIp, Constants.DEST_TCPIP_PORT, 
					Hisense_CommonParameter.GetMOUSEKEY((x-mOldX)*sensitivity/2, (y-mOldY)*sensitivity/2));
			
			// The reference point becomes the first pointer, the one the movement above is read
			// from, truncated to whole pixels, so fractions are lost on every step.
			if (pointerCount > 0) {
				mOldX = (int)event.getX(0);
				mOldY = (int)event.getY(0);
			}
			} while (false);
			break;
		case MotionEvent.ACTION_UP:
			switch (mMouseMode) {
			// The mode stays click after release, which lets ClickObserver keep resolving the
			// pending taps.
			case MODE_CLICK:
				mClickTimes++;
				switch (mClickTimes) {
				case 1:
					mClick1Time = System.currentTimeMillis();
					break;
				case 2:
					mClick2Time = System.currentTimeMillis();
					// A second tap 250 ms after the first is too late: the first goes out as a
					// single click and this tap becomes the new first.
					if (mClick2Time - mClick1Time > DOUBLE_CLICK_DELAY) {
						performSingleClick();
						mClickTimes = 1;
						mClick1Time = System.currentTimeMillis();
					}
					break;
				case 3:
					mClick3Time = System.currentTimeMillis();
					// Taps at 0, 120 and 240 give a triple (gaps 120 ≤ 150 and 240 ≤ 350); at 0,
					// 120 and 300 the first two go out as a double and the third starts a new
					// count.
					if (mClick3Time - mClick2Time <= (DOUBLE_CLICK_DELAY-50) && mClick3Time - mClick1Time <= TRIPLE_CLICK_DELAY) {
						performTripleClick();
						mClickTimes = 0;
					} else {
						performDoubleClick();
						mClickTimes = 1;
						mClick1Time = System.currentTimeMillis();
					}
					break;
				default:
					mClickTimes = 0;
					break;
				}
				break;
			// A finished pointer move discards any earlier taps, so they never turn into a click.
			case MODE_MOVE:
				mClickTimes = 0;
				break;
			// Releases the press sent when the drag began.
			case MODE_DRAG:
				RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_UP,0,0);
				mClickTimes = 0;
				break;
			case MODE_NONE:
			default:
				mMouseMode = MODE_NONE;
				break;
			}
			break;
		default:
			// Any other action, such as a cancel, drops the gesture so the next ACTION_UP reports
			// nothing; a dropped drag first releases the press sent when it began.
			if (mMouseMode == MODE_DRAG) {
				RemoteControllerClient.sendMouseEvent(MotionEvent.ACTION_UP,0,0);
			}
			mMouseMode = MODE_NONE;
			break;
		}
		
		// Every touch is consumed, so none falls through to other handlers.
		return true; 
	}

	@Override
	protected void setUp(Bundle savedInstanceState) {

		//动画面板
		HeaderHelper.setTitle(this,getString(R.string.header_menu_remote));
		HeaderHelper.initBack(this);
		HeaderHelper.initheader(this,R.id.header_right1,R.drawable.header_menu_remote_nav_selector);
		findViewById(R.id.header_right1).setOnClickListener(this);
		
		isrung=true;
		imageView=(ImageView)findViewById(R.id.imageviewmouse);
		imageView.setAlpha(image_alpha);
		// Background loop that calls updateAlpha every 80 ms until the fade reaches 0.
		new Thread(new Runnable(){
			@Override
			public void run() {
				while(isrung==true){
					try{
						Thread.sleep(80);
					updateAlpha();
					}catch(InterruptedException e){
						Logger.e(TAG, e.getLocalizedMessage());
					}
					
				}
				
			}}
		).start();
	
		// Created inside setUp on the main thread, so handleMessage updates the ImageView on the
		// UI thread.
		mHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				imageView.setAlpha(image_alpha);
				imageView.invalidate();
				
			}
			
		};
		
		seekBar = (SeekBar) this.findViewById(R.id.sensitivity_mouse);
		// Every progress change, whether from the user, the buttons or the restore below, updates
		// the multiplier and saves it.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mSensitivity = progress;
				SharedPrefsUtil.putValue(getApplicationContext(), PROGRESS_KEY,progress); 
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		
		// Restores the saved multiplier, 0 when none was saved.
		seekBar.setProgress(SharedPrefsUtil.getValue(getApplicationContext(), PROGRESS_KEY,0));
	      
		btn_powermButton = (Button)this.findViewById(R.id.powerswitch);
		btn_speedaddmButton = (Button)this.findViewById(R.id.speedadd_mouse);
		btn_speedminusmButton = (Button)this.findViewById(R.id.speedminus_mouse);
		edit_textsubmit = (EditText)this.findViewById(R.id.edittext);
		
		btn_powermButton.setOnClickListener(listener);
		btn_speedaddmButton.setOnClickListener(listener);
		btn_speedminusmButton.setOnClickListener(listener);
		mtext=(EditText)findViewById(R.id.edittext);
		mtext.addTextChangedListener(mEditWatcher);
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);         
        Display display = wm.getDefaultDisplay();
        mDisplayWidth = display.getWidth();
        mDisplayHeight = display.getHeight();
        Logger.d(TAG, "onCreate. mDisplayWidth=" + mDisplayWidth + ", mDisplayHeight=" + mDisplayHeight);
        
        // The guard keeps a single observer thread per activity instance.
        if (mClickObserver == null) {
			mClickObserver = new ClickObserver();
			mClickObserver.start();
		}
        
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
	}
	
	//=============================监听每个按钮进行传递数据==========================
	private OnClickListener listener = new OnClickListener() {//通过设置监听器，需要进行监听的id组件
		public void onClick(View v) {//当组件被点击的时候
		int speed=0;
		
		switch (v.getId()) {
		case R.id.speedminus_mouse:
			mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
			//震动
			mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
			speed = seekBar.getProgress();
			// SeekBar clamps the value to its range, so pressing minus at 0 leaves it at 0.
			seekBar.setProgress(speed-1);
			break;
		case R.id.speedadd_mouse:
			mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
			//震动
			mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
			speed = seekBar.getProgress();
			seekBar.setProgress(speed+1);
			break;
		case R.id.powerswitch:
			mVibrator01 = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
			//震动
			mVibrator01.vibrate(new long[]{100, 25, 100, 25}, -1);
			// KEYCODE_POWER is sent as an ACTION_DOWN and ACTION_UP pair, followed by the packet form of the
			// same command.
			RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_POWER);
			RemoteControllerClient.sendKeyEvent(KeyEvent.ACTION_UP,KeyEvent.KEYCODE_POWER);
			
			RemoteCatchpacketClient.sendTCPacket(Constants.ServerIp, Constants.DEST_TCPIP_PORT,"<message id=\"9D-579\" to=\"LED32K610X3D6d\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"input\"  type=\"input\"  param=\"\" ctrl=\"set\" value=\"KEY_POWER\"/><pwd></pwd></query></message>");
			
			break;
		}
		
	}	
};
	/**
	 * Each edit sends the whole current text, not the changed part, HTML-encoded inside the
	 * packet's value attribute.
	 */
	TextWatcher mEditWatcher = new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {
			Logger.d(TAG,"EditText"+mtext.getText().toString()+"16进制字符串为"+ByteUtils.bytesToHexString(ByteUtils.string2bytes(mtext.getText().toString())));
			//SEND_EDIT_CONTENT
			RemoteCatchpacketClient.sendTCPacket(Constants.ServerIp, Constants.DEST_TCPIP_PORT, ByteUtils.string2bytes(
					"<message id=\"Cp-6\" to=\"LED32K600X3D28\" from=\"GT-S7568\"><query xmlns=\"http://www.igrs.org/av/control\"><command  class=\"INPUTMETHOD_CONTROL\"  type=\"input\"  param=\"\" ctrl=\"INPUTMETHOD_CONTROL\" value=\"SEND_EDIT_CONTENT$"
					+TextUtils.htmlEncode(mtext.getText().toString()) + "\"/><pwd></pwd></query></message>"));
			// A logged-in Tvmi TV gets the same full text as its text packet.
			RemoteControllerClient.sendText(mtext.getText().toString());
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
							
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}       
	};
	@Override
	protected void destory() {
		
	}
}
