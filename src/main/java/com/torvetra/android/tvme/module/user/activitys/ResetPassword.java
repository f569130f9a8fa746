/*
 * Lets the user set a new password for a phone-number account. One button asks for a verification
 * code for the entered number. The other validates all four fields, checks that the two passwords
 * match, and submits the number, code and new password. Both actions call HttpTask.request with
 * this activity as the callback, and the request code chosen in onClick decides which Account call
 * onTaskRunning makes and which message onFinished shows. Values read in onClick are kept in
 * fields so that onTaskRunning can use them later.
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
 * <p>重置密码界面</p>
 */
@Layout(R.layout.frag_resetpassword)
@Header(headerRes = R.layout.header_menu_user, type = Title_Type.TITLE)
public class ResetPassword extends BaseActivity implements View.OnClickListener, HttpCallBack {

    /** 获取验证码 */
    private static final int REQUEST_MSG_GET_VERIFYCODE = 2;
    /**
     * Request code for the reset call. It must differ from the verify-code value 2, because
     * onTaskRunning and onFinished tell the two requests apart only by this number.
     */
    private static final int REQUEST_MSG_RESETPASSWD = 1;
    /**
     * setUp calls setOnClickListener on these two views without looking them up, so they must
     * already be bound when setUp runs.
     */
    @FindById(R.id.btn_register) private TextView mRegister_btn;
    @FindById(R.id.sendVeryCode) private TextView mSendVeryCode;
    private FormEditText mEditText_password;
    private FormEditText mEditText_rePassword;

    private FormEditText mEditText_phoneNumber;
    private FormEditText mEditText_code;

    /**
     * Captured on the submit click together with mCode; onTaskRunning sends the values as they
     * were at that click.
     */
    private String mPassword;
    private String rePassword;

    /**
     * Set by the send-code click, then read again from the field when the reset request runs, so
     * the reset uses the number shown at that moment.
     */
    private String mPhoneNumber;
    private String mCode;

    /**
     * Created on the first request and reused for every later one.
     */
    private Account mAccount;

    /**
     * Binds the four form fields and sends header-back, submit and send-code clicks to onClick;
     * the right header item is hidden.
     */
    @Override
    protected void setUp(Bundle savedInstanceState) {
        HeaderHelper.setTitle(this, getString(R.string.main_menu_resetPassword));
        HeaderHelper.initBack(this);
        HeaderHelper.hide(this, R.id.header_right1);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left: {
                finish();
                break;
            }
            case R.id.btn_register: {
                // The checks short-circuit in the order phone, password, repeat, code, so checking
                // stops at the first invalid field and no request is made.
                if (!mEditText_phoneNumber.testValidity() || !mEditText_password.testValidity()|| !mEditText_rePassword.testValidity() || !mEditText_code.testValidity() ) {
                    return;
                }
                mPassword = mEditText_password.getText().toString();
                rePassword = mEditText_rePassword.getText().toString();
                mCode = mEditText_code.getText().toString();
                // Exact string comparison: "abc1" and "abc 1" count as a mismatch, and only a
                // toast is shown.
                if (mPassword.equals(rePassword)) {
                    register();
                } else {
                    Messager.showToast(mContext, "两次密码不匹配", Toast.LENGTH_LONG);
                }

                break;
            }
            case R.id.sendVeryCode:
                // Only the phone field must be valid to request a code; the other fields may still
                // be empty.
                if (!mEditText_phoneNumber.testValidity()) {
                    return;
                }
                mPhoneNumber = mEditText_phoneNumber.getText().toString();
                getMobileVerificationNumber();
                break;
            default:
                break;
        }
    }

    private void getMobileVerificationNumber() {
        HttpTask task = new HttpTask();
        task.request(this, REQUEST_MSG_GET_VERIFYCODE);
    }


    private void register() {
        HttpTask task = new HttpTask();
        task.request(this, REQUEST_MSG_RESETPASSWD);
    }

    @Override
    public void onTaskStart() {
        showProgressDialog(getResources().getString(R.string.tips_load_text));
    }

    @Override
    public Content<?> onTaskRunning(int requestCode) {
        // Lazy creation means the first request of either kind builds the Account, and it then
        // serves both request types.
        if (mAccount == null) {
            mAccount = new Account(mContext);
        }
        // An unmatched request code leaves content null, and that null is returned.
        Content<?> content = null;
        switch (requestCode) {
            case REQUEST_MSG_RESETPASSWD: {
                mPhoneNumber = mEditText_phoneNumber.getText().toString();
                content = mAccount.resetPassword(AccountType.TYPE_PHONE.toString(), mPhoneNumber, mCode, mPassword);
                break;
            }
            case REQUEST_MSG_GET_VERIFYCODE: {
                content = mAccount.getMobileVerificationNumber(mPhoneNumber);
                break;
            }
        }
        return content;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFinished(int requestCode, Content<?> content) {
        dismissProgressDialog();
        String tips = "";
        // If the filter rejects the content, no toast is shown and the screen stays open.
        if (APIFilter.filter(mContext, content)) {

            switch (requestCode) {
                case REQUEST_MSG_RESETPASSWD: {
                    // 密码设置成功
                    tips = "密码设置成功，请登录 :)";
                    // finish runs before the toast, which still shows the success message through
                    // mContext.
                    finish();
                    break;
                }
                case REQUEST_MSG_GET_VERIFYCODE: {
                    // Disabling the send button prevents repeated code requests; nothing in this
                    // class enables it again.
                    mSendVeryCode.setEnabled(false);
                    tips = "验证码已发送到你手机，请查收";
                    break;
                }

            }
            Messager.showToast(mContext, tips, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 2 is passed on to this activity's caller and the screen closes; the
        // superclass is called in every case.
        if (resultCode == 2) {
            setResult(2);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
