/*
 * Carries a decoded Bitmap and the ImageView that should show it, inside a Bundle in a Handler
 * message. Only the bitmap is written to a Parcel.
 */
package com.torvetra.android.tvme.module.splash.activitys;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

/**
 * 解码好的图片和要显示它的控件，经 Handler 消息交回界面线程
 */
public class BitmapData implements Parcelable {

	public Bitmap bitmap;

	/** 只在同一进程内传递，不写入 Parcel */
	public ImageView imageView;

	public BitmapData(Bitmap bitmap, ImageView imageView) {
		this.bitmap = bitmap;
		this.imageView = imageView;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(bitmap, flags);
	}

	public static final Parcelable.Creator<BitmapData> CREATOR = new Parcelable.Creator<BitmapData>() {
		@Override
		public BitmapData createFromParcel(Parcel source) {
			// The rebuilt object always has a null ImageView, since the view is never written.
			return new BitmapData((Bitmap) source.readParcelable(Bitmap.class.getClassLoader()), null);
		}

		@Override
		public BitmapData[] newArray(int size) {
			return new BitmapData[size];
		}
	};
}
