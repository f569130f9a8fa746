/*
 * Verifies a phone number and binds it to the current user's account. One button asks the server
 * for a verification code. The other sends the number, the code and the user id from ShareTools to
 * Account.bindThrid. Both go through HttpTask with this activity as the callback, and the request
 * code selects the Account call in onTaskRunning and the handling in onFinished. A successful bind
 * saves the number and bind type with ShareTools, and both actions report their outcome as a toast
 * and a statistic event.
 */
package com.torvetra.android.tvme.module.user.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.Account;
import com.torvetra.android.tvme.api.AccountType;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;
import com.torvetra.android.ui.utils.StatisticTools;

import java.util.HashMap;

/**
 * <p>
 * 手机验证界面
 * </p>
 */
@Layout(R.layout.frag_register_1)
@Header(headerRes = R.layout.header_menu_user, type = Title_Type.TITLE)
public class VeryPhone extends BaseActivity implements View.OnClickListener, HttpCallBack {

    /**
     * Request codes 0 and 1 must stay distinct, since onTaskRunning and onFinished dispatch on
     * them alone.
     */
    private static final int REQUEST_MSG_BIND_THRIRD = 0;
    private static final int REQUEST_MSG_GET_VERIFYCODE = 1;
    /**
     * Used in setUp without a lookup, so these must be bound before setUp runs.
     */
    @FindById(R.id.btn_commit_code) private TextView mBtn_commit_code;
    @FindById(R.id.btn_get_code) private TextView mBtn_get_code;
    private FormEditText mEditText_code;
    private FormEditText mEditText_phoneNumber;

    /**
     * Captured in onClick and read by onTaskRunning; a later click overwrites them.
     */
    private String mPhoneNumber;
    private String mCode;
    /**
     * Created once in setUp, so onTaskRunning depends on setUp having run first.
     */
    private Account mAccount;

    @Override
    protected void setUp(Bundle savedInstanceState) {
        HeaderHelper.setTitle(this, getString(R.string.header_title_mobile_verify));
        HeaderHelper.hide(this, R.id.header_right1);
        HeaderHelper.initBack(this);
        mEditText_code = (FormEditText) findViewById(R.id.editText_code);
        mEditText_phoneNumber = (FormEditText) findViewById(R.id.editText_phoneNumber);
        findViewById(R.id.header_left).setOnClickListener(this);
        mBtn_get_code.setOnClickListener(this);
        mBtn_commit_code.setOnClickListener(this);
        mAccount = new Account(mContext);
    }

    /**
     * Starts the bind request using mPhoneNumber and mCode as last captured by the commit click.
     */
    private void bindThird() {
        HttpTask task = new HttpTask();
        task.request(this, REQUEST_MSG_BIND_THRIRD);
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
            case R.id.btn_get_code: {
                // Only the phone number is checked here; the code field may still be empty.
                if (!mEditText_phoneNumber.testValidity()) {
                    return;
                }
                mPhoneNumber = mEditText_phoneNumber.getText().toString();
                getMobileVerificationNumber();
                break;
            }
            case R.id.btn_commit_code: {
                // Both the phone and the code field are validated before binding.
                if (!mEditText_phoneNumber.testValidity() || !mEditText_code.testValidity()) {
                    return;
                }
                mPhoneNumber = mEditText_phoneNumber.getText().toString();

                mCode = mEditText_code.getText().toString();
                bindThird();
                break;
            }

            default:
                break;
        }
    }

    private void getMobileVerificationNumber() {
        HttpTask task = new HttpTask();
        task.request(this, REQUEST_MSG_GET_VERIFYCODE);
    }

    @Override
    public void onTaskStart() {
        showProgressDialog(getResources().getString(R.string.tips_load_text));
    }

    @Override
    public Content<?> onTaskRunning(int requestCode) {
        Content<?> content = null;
        switch (requestCode) {
            case REQUEST_MSG_BIND_THRIRD: {
                // Any exception from the bind call is logged, content stays null, and that null is
                // what gets returned.
                try {
                    content = mAccount.bindThrid(AccountType.TYPE_PHONE, mPhoneNumber, ShareTools.getUserId(mContext),
                            mCode);
                } catch (Exception e) {
                    Logger.e(TAG, e.getLocalizedMessage());
                }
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
        String result;
        // Nothing below runs unless APIFilter accepts the content, so a rejected response produces
        // no toast, no statistic event and no finish.
        if (APIFilter.filter(mContext, content)) {
            int code = content.responsecode;
            HashMap<String, String> statistic = new HashMap<String, String>();
            switch (requestCode) {
                case REQUEST_MSG_BIND_THRIRD: {
                    // 绑定成功（12003 也视为成功）
                    if (code == 0 || code == 12003) {
                        result = "手机绑定成功";
                        ShareTools.savePhone(mContext, mPhoneNumber);
                        ShareTools.saveBingType(mContext, AccountType.TYPE_PHONE.toString(),mPhoneNumber);
                    } else {
                        // For example, responsecode 500 gives the failure text followed by ",500".
                        // The same text is shown as a toast and recorded as the event result.
                        result = "手机绑定失败," + content.responsecode;
                    }
                    Messager.showToast(mContext, result, Toast.LENGTH_LONG);
                    HashMap<String, String> bindStatistic= new HashMap<String, String>();
                    bindStatistic.put("result", result);
                    // Recorded as event 10001 for every accepted bind response, success or
                    // failure, using its own map.
                    StatisticTools.onEvent(mContext,"10001", bindStatistic);
                    // The screen closes after any accepted bind response, whatever its code.
                    finish();
                    break;
                }
                case REQUEST_MSG_GET_VERIFYCODE: {
                    // Only code 0 counts as success here; unlike binding, 12003 is treated as a
                    // failure and shown in the error toast.
                    if (code == 0) {
                        result = "成功";
                        // Disabling the button blocks further code requests from this screen;
                        // nothing here enables it again.
                        mBtn_get_code.setEnabled(false);
                        Messager.showToast(mContext, "验证码已发送到你手机，请查收", Toast.LENGTH_LONG);
                    } else {
                        result = "失败";
                        Messager.showToast(mContext, "出错了 " + code, Toast.LENGTH_LONG);
                    }
                    statistic.put("result", result);
                    // Recorded as event 10002 with the success or failure word; the shared
                    // statistic map is filled only in this branch.
                    StatisticTools.onEvent(this,"10002", statistic);
                    break;
                }

            }

        }
    }
}
