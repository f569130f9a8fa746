/*
 * Robolectric tests that send touch, gyroscope and text input to the remote screens and read what
 * a StubTv received, grouped by Kind. Each test starts the stub with Tv.start(), and leave()
 * disconnects afterwards. Screens get their intent from fromNavHeader, which clicks RemoteNav's
 * header button and checks which activity it opened. Mouse events reach the stub over two
 * protocols, tvmi and hisense, and describe turns each into a string that can be compared.
 */
package com.torvetra.android.tvme.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.torvetra.android.tvme.ArrowView;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.game.activitys.GameHandle;
import com.torvetra.android.tvme.module.romote.activitys.RemoteGame;
import com.torvetra.android.tvme.module.romote.activitys.RemoteGyro;
import com.torvetra.android.tvme.module.romote.activitys.RemoteMouse;
import com.torvetra.android.tvme.module.romote.activitys.RemoteNav;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.tv.StubTv;
import stubs.tv.StubTv.Event;
import stubs.tv.StubTv.Kind;

/** 触摸板（RemoteMouse）、体感鼠标（RemoteGyro）和游戏手柄界面（RemoteGame、GameHandle） */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreensTest {

	@After
	public void leave() {
		Tv.disconnect();
	}

	@Test
	public void touchpadMovesAndClicksWithTheKeptSensitivity() throws Exception {
		StubTv tv = Tv.start();
		Intent intent = fromNavHeader(RemoteMouse.class);
		// The two clicks on speedadd_mouse end at sensitivity 2. The screen is then torn down
		// completely, so the second instance can get 2 only from what the first one kept.
		ActivityController<RemoteMouse> first = Robolectric.buildActivity(RemoteMouse.class, intent).setup();
		first.get().findViewById(R.id.speedadd_mouse).performClick();
		first.get().findViewById(R.id.speedadd_mouse).performClick();
		first.pause().stop().destroy();

		RemoteMouse mouse = Robolectric.buildActivity(RemoteMouse.class, intent).setup().get();
		assertEquals(2, ((SeekBar) mouse.findViewById(R.id.sensitivity_mouse)).getProgress());
		// With a tvmi login and a hisense connection, each gesture below reaches the stub over
		// both protocols.
		Tv.loginTvmi(mouse);
		Tv.connectHisense(mouse);
		long t = SystemClock.uptimeMillis();
		// 移动 (+30, -10)，灵敏度 2
		mouse.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// For the relative move (+30, -10), tvmi gets it multiplied by the sensitivity as 60.0
		// -20.0, and hisense gets it unscaled as REL 30.0 -10.0. Both carry action 2, ACTION_MOVE.
		mouse.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 130, 90, 0));
		mouse.onTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 130, 90, 0));
		// 两个手指：第二个手指不动，第一个手指两次移动 (+10, -5)
		long d = t + 200;
		mouse.onTouchEvent(MotionEvent.obtain(d, d, MotionEvent.ACTION_DOWN, 200, 200, 0));
		// Pointer index 1 in the shifted bits marks the second finger going down.
		mouse.onTouchEvent(twoFingers(d, d + 10, MotionEvent.ACTION_POINTER_DOWN
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 200));
		// Each move is relative to the previous first-finger point: 200,200 to 210,195 to 220,190.
		// That gives (+10, -5) twice, which tvmi receives as 20.0 -10.0 each time.
		mouse.onTouchEvent(twoFingers(d, d + 50, MotionEvent.ACTION_MOVE, 210, 195));
		mouse.onTouchEvent(twoFingers(d, d + 100, MotionEvent.ACTION_MOVE, 220, 190));
		mouse.onTouchEvent(twoFingers(d, d + 110, MotionEvent.ACTION_POINTER_UP
				| (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 220, 190));
		mouse.onTouchEvent(MotionEvent.obtain(d, d + 120, MotionEvent.ACTION_UP, 220, 190, 0));
		// 单击
		mouse.onTouchEvent(MotionEvent.obtain(t + 500, t + 500, MotionEvent.ACTION_DOWN, 130, 90, 0));
		mouse.onTouchEvent(MotionEvent.obtain(t + 500, t + 550, MotionEvent.ACTION_UP, 130, 90, 0));

		// 9 events in all: 5 for tvmi (three moves, a down and an up) and 4 for hisense (three REL
		// and the click).
		List<Event> moves = tv.await(Kind.MOUSE, 9, 5000);
		assertEquals("[tvmi 2 60.0 -20.0, tvmi 2 20.0 -10.0, tvmi 2 20.0 -10.0, tvmi 0 0.0 0.0, tvmi 1 0.0 0.0]",
				describe(moves, "tvmi"));
		assertEquals("[KEY_LEFTMOUSEKEYS 0 0.0 0.0, REL 2 10.0 -5.0, REL 2 10.0 -5.0, REL 2 30.0 -10.0]",
				describe(moves, "hisense"));
	}

	/** 两个手指的触摸事件：第一个手指在 (x, y)，第二个停在 (400, 400) */
	private static MotionEvent twoFingers(long down, long time, int action, float x, float y) {
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer 0 keeps the default id 0, so the two fingers have ids 0 and 1.
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = x;
		at[0].y = y;
		at[1].x = 400;
		at[1].y = 400;
		// Two pointers, no meta or button state, precision 1 on both axes, and zero for device id,
		// edge flags, source and flags.
		return MotionEvent.obtain(down, time, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void airMouseSendsTheGyroscopeWithNoFirstJumpAndClicks() throws Exception {
		StubTv tv = Tv.start();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		// Registering a gyroscope with the shadow SensorManager gives RemoteGyro a sensor to
		// listen to.
		shadowOf(sensors).addSensor(gyroscope);
		RemoteGyro gyro = Robolectric.buildActivity(RemoteGyro.class, fromNavHeader(RemoteGyro.class)).setup().get();
		Tv.loginTvmi(gyro);
		Tv.connectHisense(gyro);
		// 开机一小时后的第一个事件只定下起点；0.02 秒后绕 X 轴 1.01、绕 Z 轴 -2 弧度每秒
		for (long time : new long[] { 3600000000000L, 3600020000000L }) {
			// Timestamps are in nanoseconds. 3600000000000 is one hour, and the second is 20000000
			// later, which is 0.02 s.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
					.setTimestamp(time).setValues(new float[] { 1.01f, 0f, -2f }).build());
		}
		long t = SystemClock.uptimeMillis();
		gyro.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		gyro.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));

		// 4 mouse events: tvmi down and up, plus the hisense click and one REL move. The gyroscope
		// reaches tvmi as sensor data instead.
		List<Event> mouse = tv.await(Kind.MOUSE, 4, 5000);
		List<Event> data = tv.received(Kind.SENSOR);
		// There is exactly one SENSOR packet, because the first event only sets the start. Its
		// values are the rates times 0.02 s: the Z rate gives 2 × 0.02 = 0.04 in values[0], and
		// the X rate gives 1.01 × 0.02 = 0.0202 in values[1], with the signs asserted below.
		assertEquals(1, data.size());
		assertEquals(Sensor.TYPE_GYROSCOPE, data.get(0).code);
		assertEquals(0.04f, data.get(0).values[0], 1e-4f);
		assertEquals(-0.0202f, data.get(0).values[1], 1e-4f);
		assertEquals("[tvmi 0 0.0 0.0, tvmi 1 0.0 0.0]", describe(mouse, "tvmi"));
		assertEquals("[KEY_LEFTMOUSEKEYS 0 0.0 0.0, REL 2 28.0 -8.0]", describe(mouse, "hisense"));
	}

	@Test
	public void textFromTouchpadAndAirMouseReachesATvmiTv() throws Exception {
		StubTv tv = Tv.start();
		RemoteMouse mouse = Robolectric.buildActivity(RemoteMouse.class, fromNavHeader(RemoteMouse.class)).setup().get();
		Tv.loginTvmi(mouse);
		((EditText) mouse.findViewById(R.id.edittext)).setText("触摸板 abc");
		assertEquals("触摸板 abc", tv.await(Kind.TEXT, 1, 5000).get(0).text);
		// 有陀螺仪时 RemoteNav 的标题栏按钮打开体感鼠标
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		// There is no new login here: the text below reaches the stub over the tvmi login made for
		// the touchpad.
		RemoteGyro gyro = Robolectric.buildActivity(RemoteGyro.class, fromNavHeader(RemoteGyro.class)).setup().get();
		((EditText) gyro.findViewById(R.id.edittext)).setText("体感 abc");
		assertEquals("体感 abc", tv.await(Kind.TEXT, 2, 5000).get(1).text);
	}

	@Test
	public void gameScreensOpenWithTheirLayouts() {
		RemoteGame game = Robolectric.buildActivity(RemoteGame.class).setup().get();
		ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
		assertEquals(LinearLayout.class, content.getChildAt(0).getClass());

		GameHandle handle = Robolectric.buildActivity(GameHandle.class).setup().get();
		ArrowView pad = (ArrowView) ((ViewGroup) ((ViewGroup) handle.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		// measure(0, 0) passes UNSPECIFIED for both sides, so 240 is the size ArrowView picks for
		// itself.
		pad.measure(0, 0);
		pad.layout(0, 0, pad.getMeasuredWidth(), pad.getMeasuredHeight());
		assertEquals(240, pad.getWidth());
		// Drawing on a 240 by 240 bitmap runs the pad's drawing code; the test fails only if that
		// throws.
		pad.draw(new Canvas(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));
	}

	/** RemoteNav 的标题栏按钮打开的界面 */
	private static Intent fromNavHeader(Class<?> expected) {
		RemoteNav nav = Robolectric.buildActivity(RemoteNav.class).setup().get();
		// Callers register sensors before calling this, since those decide which screen the button
		// opens.
		nav.findViewById(R.id.header_right1).performClick();
		Intent intent = shadowOf(nav).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * 一种电视收到的鼠标包：Tvmi 为 "tvmi 动作 x y"，按到达顺序；海信为 "value 动作 x y"，排序
	 * （每条指令一个 TCP 连接，替身电视记下的先后不一定是发出的先后）
	 */
	private static String describe(List<Event> events, String protocol) {
		List<String> result = new ArrayList<String>();
		for (Event e : events) {
			if (e.protocol.equals(protocol)) {
				result.add((e.key != null ? e.key : protocol) + " " + e.action + " " + e.x + " " + e.y);
			}
		}
		if (!protocol.equals("tvmi")) {
			Collections.sort(result);
		}
		return result.toString();
	}
}
