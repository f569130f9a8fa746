/*
 * Decodes asset images one at a time, in submission order, on the single background thread of one
 * process-wide instance. Each result is posted to the caller's Handler with the caller's what
 * value and a BitmapData under the key "bitmap".
 */
package com.torvetra.android.tvme.module.splash.activitys;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torvetra.android.common.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程解码 assets 中的图片，解码后以 what 消息把 BitmapData（键 "bitmap"）发给 handler
 */
public class GetBitMap {

	private static final String TAG = GetBitMap.class.getSimpleName();

	private static GetBitMap instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized GetBitMap instance() {
		if (instance == null) {
			instance = new GetBitMap();
		}
		return instance;
	}

	public void add(final Context context, final Handler handler, final String assetPath,
			final int what, final android.widget.ImageView imageView) {
		final Context appContext = context.getApplicationContext();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					is = appContext.getAssets().open(assetPath);
					// decodeStream returns null for data it cannot decode, and that null bitmap is
					// still sent in the message.
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					Message msg = handler.obtainMessage(what);
					Bundle data = new Bundle();
					data.putParcelable("bitmap", new BitmapData(bitmap, imageView));
					msg.setData(data);
					handler.sendMessage(msg);
				} catch (IOException e) {
					Logger.e(TAG, e.getLocalizedMessage());
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							Logger.e(TAG, e.getLocalizedMessage());
						}
					}
				}
			}
		});
	}
}
