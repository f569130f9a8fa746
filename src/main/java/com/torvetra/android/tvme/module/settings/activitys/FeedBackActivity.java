/*
 * Lets the user write and send feedback text. A text watcher updates a counter against a
 * 140-character limit and turns the send button off while the limit is exceeded. Tapping send
 * starts an HttpTask; its running step posts the text through TVME.saveFeedback, and success
 * closes the screen with a thank-you toast.
 */
package com.torvetra.android.tvme.module.settings.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.TVME;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

/**
 * 意见反馈
 */

@Header(type = Title_Type.TITLE, headerRes = R.layout.header_menu_user)
@Layout(R.layout.frag_settings_feedback)
public class FeedBackActivity extends BaseActivity implements HttpCallBack {

	/**
	 * 微博最大长度
	 */
	public static final int WEIBO_MAX_LENGTH = 140;

	/**
	 * The only request code this screen sends.
	 */
	private static final int REQUEST_MSG_FEEDBACK = 0;

	/**
	 * Created on the first feedback request and reused afterwards.
	 */
	private TVME mTvme;

	@FindById(R.id.header_right1)
	private ImageButton mSend;
	@FindById(R.id.etEdit)
	private EditText mEdit;
	@FindById(R.id.tv_text_limit)
	private TextView mTextNum;

	@Override
	protected void setUp(Bundle savedInstanceState) {

		HeaderHelper.setTitle(this, getString(R.string.feedback));
		HeaderHelper.initBack(this);
		HeaderHelper.initheader(this, R.id.header_right1,
				R.drawable.header_menu_finish_selector);

		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field instead of the s argument; both hold the current text.
				String mText = mEdit.getText().toString();
				int len = mText.length();

				// Example: 100 characters shows 40 in gray with send enabled, while 150 characters
				// shows 10 in red with send disabled. At exactly 140 the counter reads 0 and send
				// stays enabled.
				if (len <= WEIBO_MAX_LENGTH) {

					len = WEIBO_MAX_LENGTH - len;
					mTextNum.setTextColor(Color.GRAY);
					if (!mSend.isEnabled()) {
						mSend.setEnabled(true);
					}

				} else {

					len = len - WEIBO_MAX_LENGTH;
					mTextNum.setTextColor(Color.RED);
					if (mSend.isEnabled()) {
						mSend.setEnabled(false);
					}
				}
				// The same number shows either the characters left or the overflow, and only the
				// colour tells which one.
				mTextNum.setText(String.valueOf(len) + "个字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 发送意见
		mSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doFeedBack();
			}
		});
	}

	private void doFeedBack() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_FEEDBACK);
	}

	@Override
	protected void destory() {

	}

	@Override
	public void onTaskStart() {
		String msg = getResources().getString(R.string.tips_load_text);
		showProgressDialog(msg);
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		Content<Integer> content = null;

		if (requestCode == REQUEST_MSG_FEEDBACK) {
			if (mTvme == null) {
				mTvme = new TVME(mContext);
			}

			// The text is read from the field when the request runs, not when send was tapped.
			content = mTvme.saveFeedback(mEdit.getText().toString());
		}
		return content;
	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		// The toast is shown after finish() is called and uses the stored context.
		if (APIFilter.filter(mContext, content)) {
			if (requestCode == REQUEST_MSG_FEEDBACK) {

				finish();
				Messager.showToast(mContext, getString(R.string.feed_tips),
						Toast.LENGTH_LONG);
			}
		}
	}
}
