/*
 * Signs a user in by phone and password or through Weibo or QQ authorization, requests SMS
 * verification codes, and fills the password field from incoming SMS. Clicks copy the typed id,
 * password or third-party profile into member fields and start an HttpTask. That task calls back
 * onTaskRunning, which picks the Account call by request code, and onFinished, which stores the
 * returned user and its linked accounts. Third-party authorization callbacks post Messages to
 * handler, so the follow-up login starts from handleMessage. The SMS receiver is registered in
 * onCreate and unregistered in destory, so the two must stay paired.
 */
package com.torvetra.android.tvme.module.user.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.andreabaccega.widget.FormEditText;
import com.torvetra.android.common.log.Logger;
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
import com.torvetra.android.tvme.module.sns.utils.SNSTools;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.tvme.utils.ActivityUtils;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;
import com.torvetra.android.ui.utils.StatisticTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Header(headerRes = R.layout.header_menu_user, type = Title_Type.TITLE)
@Layout(R.layout.frag_login)
public class Login extends BaseActivity implements View.OnClickListener,
		HttpCallBack, PlatformActionListener, Handler.Callback {
	@FindById(R.id.btn_account_login)
	private TextView mBtn_Account_login;
	@FindById(R.id.resetPassword)
	private TextView resetPassword;

	/**
	 * Drives only the countdown in startTimer; it is separate from handler, whose messages go to
	 * handleMessage.
	 */
	private Handler timerHandler = new Handler();

	@FindById(R.id.header_left)
	private View mHeader_left;
	@FindById(R.id.header_right1)
	private View mHeader_right1;
	@FindById(R.id.account_sina_btn)
	private ImageButton mBtn_sina;
	@FindById(R.id.account_qq_btn)
	private ImageButton mBtn_qq;
	private Account mAccount;
	private FormEditText mAccount_userid;
	private FormEditText mAccount_password;

	/**
	 * Each of these codes is passed to HttpTask.request and comes back to onTaskRunning and
	 * onFinished, where it selects the Account call and the result handling.
	 */
	private static final int REQUEST_MSG_LOGIN_THRIRD = 1;
	private static final int REQUEST_MSG_LOGIN_PHONE = 2;
	private static final int REQUEST_MSG_GET_VERIFY_NUM = 3;

	private SNSTools mSnsTools;
	private AccountType mAccountType;

	/**
	 * These carry input from clicks and SNS callbacks into onTaskRunning. mThirdid holds the typed
	 * phone for phone login and code requests, and the platform user id for third-party login.
	 */
	private String mName;
	private String mThirdid;
	private String mPassword;
	protected Handler handler;
	/**
	 * Seconds left before the verification-code button is re-enabled; reset to 60 on each
	 * startTimer call.
	 */
	private int time = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is unregistered in destory. Priority Integer.MAX_VALUE asks for this
		// broadcast to be delivered here ahead of lower-priority receivers.
		smsReceiver = new SmsReceiver();
		IntentFilter intentFilter = new IntentFilter(SMS_ACTION);
		intentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(smsReceiver, intentFilter);

	}

	@Override
	protected void setUp(Bundle savedInstanceState) {
		HeaderHelper.setTitle(this, getString(R.string.main_menu_login));
		HeaderHelper.initBack(this);
		HeaderHelper.initheader(this, R.id.header_right1, R.drawable.header_menu_register_selector);
		mAccount_userid = (FormEditText) findViewById(R.id.account_userid);
		mAccount_password = (FormEditText) findViewById(R.id.account_password);
		mHeader_left.setOnClickListener(this);
		resetPassword.setOnClickListener(this);
		mHeader_right1.setOnClickListener(this);
		mBtn_sina.setOnClickListener(this);
		mBtn_qq.setOnClickListener(this);
		mBtn_Account_login.setOnClickListener(this);
		initSnsTools();
		handler = new Handler(this);
	}

	@Override
	protected void destory() {
		if (mSnsTools != null) {
			mSnsTools = null;
		}
		unregisterReceiver(smsReceiver);

	}

	private void initSnsTools() {
		if (mSnsTools == null) {
			mSnsTools = SNSTools.getInstance(mContext);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Register passes result code 2 up after a successful registration, so Login also closes
		// and reports 1 to whatever started it.
		if (resultCode == 2) {
			setResult(1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View v) {
		if (v == mHeader_left) {
			finish();

		} else if (v == mHeader_right1) {
			Intent intent = new Intent(this, Register.class);
			startActivityForResult(intent, 2);
		} else if (v == mBtn_sina) {
			// The dialog is dismissed in onCancel or onError; after a successful authorization it
			// stays up until onFinished of the follow-up login.
			showProgressDialog(getResources().getString(R.string.tips_load_text));
			mAccountType = AccountType.TYPE_WB_SN;
			mSnsTools.authorizeWeibo(this);

		} else if (v == mBtn_qq) {
			showProgressDialog(getResources().getString(R.string.tips_load_text));
			mAccountType = AccountType.TYPE_QQ;

			mSnsTools.authorizeQQ(this);

		} else if (v == mBtn_Account_login) {
			// The && short-circuits, so the password validator runs only when the id passes.
			if (mAccount_userid.testValidity() && mAccount_password.testValidity()) {
				mThirdid = mAccount_userid.getText().toString();
				mPassword = mAccount_password.getText().toString();
				loginPhone();
				mAccountType = AccountType.TYPE_PHONE;
			}
		} else if (v == resetPassword) {
			// Only the id field is validated; its text is the number the code is sent to.
			if (mAccount_userid.testValidity()) {
				mThirdid = mAccount_userid.getText().toString();

				getVerifyNum();
			}
		}
	}

	private void loginThird() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_LOGIN_THRIRD);
	}

	private void loginPhone() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_LOGIN_PHONE);
	}

	private void getVerifyNum() {
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_GET_VERIFY_NUM);
	}

	@Override
	public void onTaskStart() {
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		// mAccount is created on the first task. content stays null for an unknown request code.
		Content<?> content = null;
		if (mAccount == null) {
			mAccount = new Account(mContext);
		}
		switch (requestCode) {
		case REQUEST_MSG_LOGIN_THRIRD:
			content = mAccount.loginThrid(mAccountType, mThirdid, mName);
			break;
		case REQUEST_MSG_LOGIN_PHONE:
			content = mAccount.loginPhoneNew(mThirdid, mPassword);
			break;
		case REQUEST_MSG_GET_VERIFY_NUM:
			Log.e("Login", "mThirdid = " + mThirdid);
			content = mAccount.getMobileVerificationNumber(mThirdid);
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
		// When the filter rejects the content, nothing beyond dismissing the dialog happens.
		if (APIFilter.filter(mContext, content)) {
			if (REQUEST_MSG_GET_VERIFY_NUM == requestCode) {
				Toast.makeText(this, getString(R.string.code_send),
						Toast.LENGTH_SHORT).show();
				startTimer();
			} else {
				User data = (User) content.data;
				String result = "";
				String statisAccountType = "";
				// The statistics event id follows the account type of this login. TYPE_QQ has no
				// case, so a QQ login reports with an empty id.
				switch (mAccountType) {
				case TYPE_PHONE:
					statisAccountType = "10001";
					break;
				case TYPE_WB_SN:
					statisAccountType = "10010";
					break;
				case TYPE_WB_TX:
					statisAccountType = "10011";
					break;
				}
				if (data != null) {
					ShareTools.saveUser(mContext, data);
					ArrayList<AccountInfo> thirds = data.thirds;

					if (thirds != null) {
						// A phone-type entry fills the stored phone only when none is saved yet.
						// Every entry is stamped with mName and the returned userid before it is
						// saved. A save that throws is logged, and the loop goes on to the next
						// entry.
						for (AccountInfo account : thirds) {
							String phone = ShareTools.getPhone(mContext);
							if (AccountType.TYPE_PHONE.toString().equals(
									account.type)) {
								if (TextUtils.isEmpty(phone)) {
									ShareTools.savePhone(mContext, account.thirdid);
								}
							}
							account.name = mName;
							account.userId = data.userid;
							try {
								ShareTools.saveAccountInfo(this, account);
							} catch (Exception e) {
								Logger.e(TAG, e.getLocalizedMessage());
							}
						}
					}
					result = getString(R.string.login_success);
					ActivityUtils.loginJump(this, 2, 3);
				} else {
					result = getString(R.string.login_failure)
							+ content.responsecode;
				}
				Messager.showToast(mContext, result, Toast.LENGTH_LONG);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("result", result);

				StatisticTools.onEvent(this, statisAccountType, map);
			}
		}
	}

	@Override
	public void onCancel(Platform plat, int action) {
		dismissProgressDialog();
		// arg1 tags the callback: 1 is complete, 2 is error and 3 is cancel. handleMessage acts
		// only on 1.
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);

	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		// Unlike onCancel and onError, this leaves the progress dialog up, because loginThird
		// follows.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		dismissProgressDialog();
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		msg.obj = plat;
		handler.sendMessage(msg);

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only a completed authorization leads anywhere. Its nickname and user id are read from
		// the platform's store and then sent in loginThird. Returning false leaves the message
		// unconsumed.
		Platform plat = (Platform) msg.obj;
		switch (msg.arg1) {
		case 1: {
			// 成功
			String userName = plat.getDb().get("nickname");
			String uid = plat.getDb().getUserId();

			mThirdid = uid;
			mName = userName;
			loginThird();

		}
			break;
		}
		return false;
	}

	private SmsReceiver smsReceiver;
	public static final String SMS_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	public class SmsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("TAG", "SmsRecevier onReceive");
			// The "pdus" extra holds one raw PDU per message part, and each one is parsed into an
			// SmsMessage.
			Bundle bundle = intent.getExtras();
			Object[] pdus = (Object[]) bundle.get("pdus");
			if (pdus != null && pdus.length > 0) {
				SmsMessage[] messages = new SmsMessage[pdus.length];
				for (int i = 0; i < pdus.length; i++) {
					byte[] pdu = (byte[]) pdus[i];
					messages[i] = SmsMessage.createFromPdu(pdu);

				}
				for (SmsMessage message : messages) {
					String content = message.getMessageBody();
					String originatingAddress = message.getOriginatingAddress();
					// Only senders whose address begins with "10" are examined. Of those, only
					// bodies containing the expected marker text have a code extracted. The log
					// line below runs for every such sender, whether or not a code was filled in.
					if (originatingAddress.startsWith("10")) {

						Log.e("Login", "sms content received");
						if (content != null && content.contains("示例传媒")) {
							String verify_num = getVerifyNum(content);
							if (!TextUtils.isEmpty(verify_num)) {
								mAccount_password.setText(verify_num);
							}
						}
						Log.e("TAG", "此号码为黑名单号码，已拦截!");
					}

				}
			}
		}
	}

	/**
	 * Returns the first run of digits, or "" if there is none. For example, the body "code 4821,
	 * valid 5 min" gives "4821".
	 */
	private String getVerifyNum(String content) {
		String verify_num = "";
		String reg = "\\d+";// \\d+ 表示1位以上数字
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(content);
		if (m.find()) {
			verify_num = m.group();
		}
		return verify_num;
	}

	/**
	 * The button shows 60, then drops by one each second. Sixty ticks later it reads 0, and the
	 * next tick takes time to -1, re-enables it and restores its label, about 61 seconds in all.
	 * Calling this again resets time, but an earlier chain of Runnables keeps running alongside
	 * the new one.
	 */
	private void startTimer() {
		time = 60;
		resetPassword.setText(String.valueOf(time));
		resetPassword.setEnabled(false);
		timerHandler.postDelayed(new Runnable() {
			public void run() {
				time--;
				if (time < 0) {
					resetPassword.setEnabled(true);
					resetPassword
							.setText(getString(R.string.send_verification_code));
				} else {
					resetPassword.setText(String.valueOf(time));
					timerHandler.postDelayed(this, 1000);
				}
			}
		}, 1000);

	}
}
