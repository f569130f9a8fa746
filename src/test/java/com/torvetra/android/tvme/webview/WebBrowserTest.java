/*
 * Opens WebBrowser with a "title" extra and an "action" extra, then checks the header text and the
 * URL its WebView loaded.
 */
package com.torvetra.android.tvme.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.webview.activitys.WebBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 浏览器：在 "title" 标题下打开 "action" 指的网页 */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {

	@Test
	public void showsTheActionPageUnderTheTitle() {
		// An inline data URL keeps the test from needing any network.
		String page = "data:text/html;charset=utf-8,%3Ch1%3E%E5%B8%AE%E5%8A%A9%3C%2Fh1%3E";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowser.class)
				.putExtra("title", "帮助").putExtra("action", page);
		WebBrowser browser = Robolectric.buildActivity(WebBrowser.class, intent).setup().get();

		assertEquals("帮助", ((TextView) browser.findViewById(R.id.header_title)).getText());
		// The shadow WebView records the last URL passed to it, so this checks the action extra
		// was loaded unchanged.
		assertEquals(page, shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
