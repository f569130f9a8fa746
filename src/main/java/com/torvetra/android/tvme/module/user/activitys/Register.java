/*
 * Registers a phone account. The user requests an SMS code for the typed number, then submits the
 * phone, a nickname, a password entered twice and the code. Clicks copy field text into member
 * fields and start an HttpTask. onTaskRunning picks the Account call by request code, and
 * onFinished saves the new account locally and shows a toast with the outcome.
 */
package com.torvetra.android.tvme.module.user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.AccountType;
import com.torvetra.android.tvme.api.bean.AccountInfo;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.User;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.tvme.utils.ActivityUtils;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

@Header(headerRes = R.layout.header_menu_user, type = Title_Type.TITLE)
@Layout(R.layout.frag_register_2)
public class Register extends BaseActivity implements View.OnClickListener,
		HttpCallBack {

	/**
	 * Each code is passed to HttpTask.request and comes back to onTaskRunning and onFinished to
	 * pick the call and the result handling.
	 */
	private static final int REQUEST_MSG_REGISTER = 1;
	private static final int REQUEST_MSG_GET_VERIFYCODE = 2;

	@FindById(R.id.btn_register)
	private TextView mRegister_btn;
	@FindById(R.id.sendVeryCode)
	private TextView mSendVeryCode;
	private FormEditText mEditText_phoneNumber;
	private FormEditText mEditText_nickName;
	private FormEditText mEditText_password;
	private FormEditText mEditText_rePassword;
	private FormEditText mEditText_code;

	private Account mAccount;

	/**
	 * These are copied from the inputs before a task starts, and onTaskRunning reads them when the
	 * task runs.
	 */
	private String mPhoneNumber;
	private String mNickName;
	private String mPassword;
	private String rePassword;
	private String mCode;

	@Override
	protected void setUp(Bundle savedInstanceState) {
		HeaderHelper.setTitle(this, getString(R.string.main_menu_register));
		HeaderHelper.initBack(this);
		HeaderHelper.hide(this, R.id.header_right1);
		mEditText_nickName = (FormEditText) findViewById(R.id.editText_nickName);
		mEditText_password = (FormEditText) findViewById(R.id.editText_password);
		mEditText_rePassword = (FormEditText) findViewById(R.id.editText_rePassword);
		mEditText_phoneNumber = (FormEditText) findViewById(R.id.editText_phoneNumber);
		mEditText_code = (FormEditText) findViewById(R.id.editText_code);
		findViewById(R.id.header_left).setOnClickListener(this);
		mRegister_btn.setOnClickListener(this);
		mSendVeryCode.setOnClickListener(this);
	}

	@Override
	protected void destory() {

	}

	public void onClick(View v) {
		switch (v.getId()) {

		// The code is requested for the phone field's current text.
		case R.id.sendVeryCode:
			if (mEditText_phoneNumber.testValidity()) {
				mPhoneNumber = mEditText_phoneNumber.getText().toString();
				getMobileVerificationNumber();
			}
			break;
		case R.id.btn_register:
			// Every field must pass its own validator before the passwords are compared, and the
			// phone number used for registration is the one in the field.
			if (mEditText_phoneNumber.testValidity()
					&& mEditText_nickName.testValidity()
					&& mEditText_password.testValidity()
					&& mEditText_rePassword.testValidity()
					&& mEditText_code.testValidity()) {
				mPhoneNumber = mEditText_phoneNumber.getText().toString();
				mPassword = mEditText_password.getText().toString();
				rePassword = mEditText_rePassword.getText().toString();
				mCode = mEditText_code.getText().toString();
				// The comparison is exact and case-sensitive. On a mismatch, a toast is shown and
				// no request is sent.
				if (mPassword.equals(rePassword)) {
					register();
				} else {
					Messager.showToast(mContext, "两次密码不匹配", Toast.LENGTH_LONG);
				}
			}
			break;
		case R.id.header_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * mPhoneNumber must already be set by onClick, because onTaskRunning reads it.
	 */
	private void getMobileVerificationNumber() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_GET_VERIFYCODE);
	}

	/**
	 * The nickname is read here, just before the request, rather than in onClick.
	 */
	private void register() {
		mNickName = mEditText_nickName.getText().toString();
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_REGISTER);
	}

	@Override
	public void onTaskStart() {
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		// mAccount is created on the first task. content stays null for an unknown request code.
		if (mAccount == null) {
			mAccount = new Account(mContext);
		}
		Content<?> content = null;
		switch (requestCode) {
		case REQUEST_MSG_REGISTER:
			content = mAccount.registerPhone(mPhoneNumber, mCode, mPassword,
					mNickName);
			break;
		case REQUEST_MSG_GET_VERIFYCODE:
			content = mAccount.getMobileVerificationNumber(mPhoneNumber);
			break;
		}
		return content;
	}

	@Override
	public void onCancelled() {

	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		// When the filter rejects the content, only the dialog dismissal happens.
		if (APIFilter.filter(mContext, content)) {
			String tips = "";
			switch (requestCode) {
			case REQUEST_MSG_REGISTER:
				User user = (User) content.data;
				// On success, a phone-type AccountInfo is built from the typed phone and nickname
				// plus the returned userid, stored along with the phone, and then loginJump runs.
				// A null user instead gives a failure toast carrying the response code.
				if (user != null) {
					AccountInfo accountInfo = new AccountInfo();
					accountInfo.name = mNickName;
					accountInfo.type = AccountType.TYPE_PHONE.toString();
					accountInfo.thirdid = mPhoneNumber;
					accountInfo.userId = user.userid;
					user.phone = mPhoneNumber;
					ShareTools.savePhone(mContext, mPhoneNumber);
					ShareTools.saveAccountInfo(mContext, accountInfo);
					ActivityUtils.loginJump(this, 2, 3);
					tips = "注册成功";
				} else {
					tips = "注册失败," + content.responsecode;
				}
				break;
			case REQUEST_MSG_GET_VERIFYCODE:
				// Nothing in this class re-enables the button after a successful send.
				mSendVeryCode.setEnabled(false);
				tips = "验证码已发送到你手机，请查收";
				break;
			}
			Messager.showToast(mContext, tips, Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 2 from a started activity is passed up as 2, and Login's onActivityResult
		// closes on that value.
		if (resultCode == 2) {
			setResult(2);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
