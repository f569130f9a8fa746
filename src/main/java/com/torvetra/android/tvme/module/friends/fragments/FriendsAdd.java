/*
 * Offers three ways to find friends: phone contacts, Tencent Weibo and Sina Weibo. A phone tap
 * opens FriendsImport if a verified phone is stored, and the verification screen if not. A Weibo
 * tap opens that platform's FollowList when the account is already valid, or else starts ShareSDK
 * authorization with this fragment as the listener. Each callback closes the progress dialog and
 * posts an arg1 outcome code to mHandler. handleMessage then binds the account by broadcast and
 * opens the follow list, or shows a failure or cancel toast. mAccountType, set on tap, is read
 * back there.
 */
package com.torvetra.android.tvme.module.friends.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.AccountType;
import com.torvetra.android.tvme.module.friends.activitys.FriendsImport;
import com.torvetra.android.tvme.module.sns.activity.FollowList;
import com.torvetra.android.tvme.module.sns.utils.SNSTools;
import com.torvetra.android.tvme.module.user.activitys.VeryPhone;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseFramgment;

import java.util.HashMap;

@Layout(R.layout.friends_add)
public class FriendsAdd extends BaseFramgment implements View.OnClickListener, Handler.Callback, PlatformActionListener {

  /**
   * arg1 code for a completed authorization. The callbacks below use 2 for an error and 3 for a
   * cancellation.
   */
  private static final int AUTHORIZING_COMPLETE = 1;

  private AccountType mAccountType;

  private SNSTools mSnsTools;

  private Handler mHandler;

  @FindById(R.id.friend_add_phone)
  private RelativeLayout mFriends_add_phone;

  @FindById(R.id.friend_add_tx)
  private RelativeLayout mFriends_add_tx;

  @FindById(R.id.friend_add_sn)
  private RelativeLayout mFriends_add_sn;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);
    mFriends_add_phone.setOnClickListener(this);
    mFriends_add_tx.setOnClickListener(this);
    mFriends_add_sn.setOnClickListener(this);
    // Created on the thread that runs onActivityCreated, so handleMessage always runs on that
    // thread.
    mHandler = new Handler(this);
    initSnsTools();
  }

  @Override
  protected void destroy() {
  }

  @Override
  public void onClick(View v) {
    // Any exception from the checks, the authorization calls or the navigation is logged here and
    // not rethrown.
    try {
      if (v == mFriends_add_phone) {
        mAccountType = AccountType.TYPE_PHONE;

        // 检查有没有验证手机
        String phone = ShareTools.getPhone(mContext);
        if (TextUtils.isEmpty(phone)) {
          Messager.showToast(mContext, "请先验证手机", Toast.LENGTH_LONG);
          Intent intent = new Intent(mContext, VeryPhone.class);
          mContext.startActivity(intent);
        } else {
          importFriends(mAccountType.toString());
        }

      } else if (v == mFriends_add_tx) {
        mAccountType = AccountType.TYPE_WB_TX;
        if (mSnsTools.isValid(TencentWeibo.NAME)) {
          jumpFriendsPage(TencentWeibo.NAME);
        } else {
          Messager.showToast(mContext, "请先绑定账号", Toast.LENGTH_LONG);
          mSnsTools.authorizeTencentWeibo(this);
          // The dialog stays up until onComplete, onError or onCancel dismisses it.
          showProgressDialog(getResources().getString(R.string.tips_load_text));
        }
      } else if (v == mFriends_add_sn) {
        mAccountType = AccountType.TYPE_WB_SN;
        if (mSnsTools.isValid(SinaWeibo.NAME)) {
          jumpFriendsPage(SinaWeibo.NAME);
        } else {
          Messager.showToast(mContext, "请先绑定账号", Toast.LENGTH_LONG);
          mSnsTools.authorizeWeibo(this);
          showProgressDialog(getResources().getString(R.string.tips_load_text));
        }
      }
    } catch (Exception e) {
      Logger.e(TAG, e.getLocalizedMessage());
    }
  }

  private void jumpFriendsPage(String name) {

    FollowList subPage = new FollowList();
    subPage.setPlatform(ShareSDK.getPlatform(getActivity(), String.valueOf(name)));
    subPage.show(getActivity(), null);
  }

  private void importFriends(String type) {
    Intent intent = new Intent(mContext, FriendsImport.class);
    Bundle arg = new Bundle();
    // Stored under key "type" (FriendsFragment.ARG_KEY) with value ARG_CONTACT. FriendsImport
    // forwards these extras as the arguments of SampleContacts, whereas the friends tab passes
    // ARG_FRIENDS instead.
    intent.putExtra("type", FriendsFragment.ARG_CONTACT);
    intent.putExtras(arg);
    startActivity(intent);
  }

  private void initSnsTools() {
    if (mSnsTools == null) {
      mSnsTools = SNSTools.getInstance(mContext);
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Every callback in this fragment puts the Platform in obj, so this cast holds for its
    // messages.
    Platform plat = (Platform) msg.obj;
    switch (msg.arg1) {
    case AUTHORIZING_COMPLETE: {
      // The authorised account is bound to the logged-in user: AppMain's AuthorizingReciver calls
      // Account.bindThrid for registerType "bind".
      Intent intent = new Intent("nx_sns_action_authorizing");
      // Carries the account type set by the tap that started this authorization.
      intent.putExtra("loginType", mAccountType);
      intent.putExtra("thirdid", plat.getDb().getUserId());
      intent.putExtra("nickName", plat.getDb().get("nickname"));
      intent.putExtra("registerType", "bind");
      // Only receivers that hold this permission get the broadcast.
      mContext.sendBroadcast(intent, "com.torvetra.android.tvme.permission.SNS_AUTHORIZING");
      jumpFriendsPage(plat.getName());
      Messager.showToast(mContext, plat.getName() + "账号绑定成功", Toast.LENGTH_LONG);
    }
      break;
    case 2: {
      Messager.showToast(mContext, "账号绑定失败", Toast.LENGTH_LONG);
    }
      break;
    case 3: {
      Messager.showToast(mContext, "操作取消", Toast.LENGTH_LONG);
    }
      break;
    default:
      break;
    }
    // Returning false lets the Handler also run its own handleMessage after this callback.
    return false;

  }

  @Override
  public void onCancel(Platform plat, int action) {
    dismissProgressDialog();
    Message msg = mHandler.obtainMessage();
    msg.arg1 = 3;
    msg.arg2 = action;
    msg.obj = plat;
    msg.sendToTarget();
  }

  /**
   * userInfo is not used here. handleMessage reads the user id and nickname from the platform's
   * stored data instead.
   */
  @Override
  public void onComplete(Platform plat, int action, HashMap<String, Object> userInfo) {
    dismissProgressDialog();
    Message msg = mHandler.obtainMessage();
    msg.arg1 = AUTHORIZING_COMPLETE;
    msg.arg2 = action;
    msg.obj = plat;
    msg.sendToTarget();

  }

  @Override
  public void onError(Platform plat, int action, Throwable t) {
    dismissProgressDialog();
    Logger.e(TAG, t.getMessage());
    Message msg = mHandler.obtainMessage();
    msg.arg1 = 2;
    msg.arg2 = action;
    msg.obj = plat;
    msg.sendToTarget();

  }

}
