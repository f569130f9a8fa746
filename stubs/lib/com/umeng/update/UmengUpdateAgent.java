/*
 * Stand-in for the Umeng update SDK (com.umeng.update), which no registry serves: the update
 * check asks no server and always answers its listener, on the main thread, that there is no
 * update.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 友盟自动更新.
 */
public class UmengUpdateAgent {

	/** Umeng's status code for "no new version" (0 means a new version). */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sListener;

	/** No download ever happens here, so the network type does not matter. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** There is never an update to pop up a dialog for. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Answers the listener set at call time, on the main thread, that there is no update. */
	public static void update(Context context) {
		final UmengUpdateListener listener = sListener;
		// Umeng's agent runs its check even with no listener set; here nothing at all happens
		// then.
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse());
			}
		});
	}

	/** Only called for a new version, which the stand-in never reports; nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

}
