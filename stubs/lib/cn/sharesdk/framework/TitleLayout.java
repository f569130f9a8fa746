/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the title bar of ShareSDK's
 * authorisation page. Children: 0 the cancel button, 1 the right button, 2 the title.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 授权页标题栏
 */
public class TitleLayout extends LinearLayout {

	private final TextView tvTitle;

	public TitleLayout(Context context) {
		super(context);
		addView(new ImageView(context));
		addView(new ImageView(context));
		tvTitle = new TextView(context);
		addView(tvTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public TextView getTvTitle() {
		return tvTitle;
	}
}
