/*
 * Shows a web page inside an activity: the intent's "title" extra becomes the header title, and
 * its "action" extra is the URL to load. A WebViewClient keeps every link inside the same WebView
 * and ties a loading dialog to page start and finish. The back key walks the WebView's history
 * before the activity handles it.
 */
package com.torvetra.android.tvme.module.webview.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseFragmentActivity;

/**
 * 浏览器WebView
 */
@Header(type = Title_Type.TITLE, headerRes = R.layout.header_menu_user)
@Layout(R.layout.layout_webview)
public class WebBrowser extends BaseFragmentActivity {
    @FindById(R.id.webView)
    private WebView webView;

    private String title = "电视蜜";
    private String action;

    @Override
    protected void setUp(Bundle savedInstanceState) {
        HeaderHelper.initBack(this);

        Intent intent = getIntent();

        String tempTitle = intent.getStringExtra("title");
        action = intent.getStringExtra("action");
        // An absent or empty title extra falls back to the default in the title field.
        if (TextUtils.isEmpty(tempTitle)) {
            tempTitle = title;
        }

        HeaderHelper.setTitle(this, tempTitle);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps the navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Each page start shows the dialog and each finish dismisses it, so the two
                // callbacks must stay paired.
                dismissProgressDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoadingProgressDialog();
                super.onPageStarted(view, url, favicon);
            }
        });

        // With no action extra the WebView stays blank and no loading dialog is shown.
        if (!TextUtils.isEmpty(action)) {
            webView.loadUrl(action);
        }
    }

    @Override
    protected void destory() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While there is history, back returns to the previous page; only on the first page does
        // the default handling, such as closing the activity, run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            //返回键退回
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
