/*
 * Robolectric test used as a launcher. It starts the stub server and stub TV, builds the
 * manifest's launch activity, then follows each activity the current screen starts, saving one PNG
 * per screen until AppMain appears. An activity started for a result is remembered as the caller.
 * When the started screen finishes, its result is handed back to the caller and following resumes
 * there. Screens with a pager are dragged past their last page to move on.
 */
package com.torvetra.android.tvme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.torvetra.android.tvme.module.main.fragments.AppMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubs.tv.StubTv;

/**
 * 启动程序（README 的启动命令）：开 stubs/server 与 stubs/tv，从清单的启动页起跟随每个被打开的界面直到首页，
 * 把每屏存为 target/screens/ 下的 PNG 并打印界面名。只做宿主的事，不作断言。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		// Starting the shared server also makes it the app's proxy.
		Hosts.server();
		StubTv.useLoopback();
		StubTv tv = StubTv.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity current = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		File dir = new File("target/screens");
		dir.mkdirs();
		// The screen waiting for a result, and the intent it used, so its result can be delivered
		// when the started screen finishes.
		Activity caller = null;
		Intent callerIntent = null;
		for (int n = 0;; n++) {
			settle();
			System.out.println("screen " + n + ": " + current.getClass().getName());
			save(current, new File(dir, n + "-" + current.getClass().getSimpleName() + ".png"));
			if (current instanceof AppMain) {
				tv.stop();
				break;
			}
			// 向导页：像用户那样翻到最后一页再左滑
			ViewPager pager = (ViewPager) current.findViewById(R.id.pager);
			if (pager != null && pager.getAdapter() != null) {
				// Jumps to the last page first so the leftward drag that follows goes past the
				// end.
				pager.setCurrentItem(pager.getAdapter().getCount() - 1);
				long t = SystemClock.uptimeMillis();
				pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
				pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
			}
			ShadowActivity.IntentForResult next = null;
			// Polls up to 100 settle rounds for the current screen to start another activity.
			for (int i = 0; i < 100 && next == null; i++) {
				settle();
				// A finishing screen with a waiting caller is replaced by that caller.
				if (current.isFinishing() && caller != null) {
					// 结果交回打开它的界面，继续跟随那个界面
					shadowOf(caller).receiveResult(callerIntent, shadowOf(current).getResultCode(),
							shadowOf(current).getResultIntent());
					current = caller;
					caller = null;
					// Resets the count so the caller gets its own 100 rounds.
					i = 0;
				}
				next = shadowOf(current).getNextStartedActivityForResult();
			}
			// A plain startActivity is recorded with request code -1, so only a start for a result
			// sets a caller to return to.
			if (next.requestCode >= 0) {
				caller = current;
				callerIntent = next.intent;
			}
			// Robolectric records starts but does not launch them, so each next screen is built
			// and set up here.
			current = Robolectric.buildActivity(
					Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class),
					next.intent).setup().get();
		}
	}

	private static void settle() throws InterruptedException {
		// 30 rounds of 100 ms advance the main clock about 3 s per settle, with short real sleeps
		// so background work can finish.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Clamped to 1 px so an unmeasured decor view still yields a valid bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		// Quality 100 is ignored for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
