/*
 * Shares text through the system chooser and keeps the signed-in user's state in shared
 * preferences and in the account table behind AccountDao. The preferences hold the user id, login
 * type, phone, serialized user and third-party binding ids. AccountDao calls are wrapped, so
 * failures are logged and reported as null or false rather than thrown. logout clears both stores
 * and then refreshes the main screen.
 */
package com.torvetra.android.tvme.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.common.utils.SharedPrefsUtil;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.AccountType;
import com.torvetra.android.tvme.api.bean.AccountInfo;
import com.torvetra.android.tvme.api.bean.User;
import com.torvetra.android.tvme.api.db.AccountDao;
import com.torvetra.android.tvme.module.main.fragments.AppMain;

/**
 * 文件: ShareTools.java <br>
 * 描述: 分享及账号信息工具类 <br>
 */
public class ShareTools {

    public static void shareOther(Context context, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject is always 分享; title only labels the chooser dialog.
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(intent, title));
    }


    public static String getUserId(Context context) {
        return SharedPrefsUtil.getValue(context, "userid", "");
    }
    
    public static String getLoginType(Context context) {
        return SharedPrefsUtil.getValue(context, "loginType", "");
    }

    private static void saveUserId(Context context,String userid){
        SharedPrefsUtil.putValue(context, "userid", userid);
    }
    
    public static void saveLoginType(Context context,AccountType type){
        SharedPrefsUtil.putValue(context, "loginType", type.toString());
    }

    public static AccountInfo getAccountByType(Context context, String type) {
        AccountInfo accountInfo = null;
        try {
            // Any exception, including one from a null type, is logged and yields null.
            accountInfo = AccountDao.getInstance(context).getAccoutByType(type.toString());
        } catch (Exception e) {
            Logger.e("getAccountByType", e.getLocalizedMessage());
        }
        return accountInfo;
    }
    
    public static boolean saveAccountInfo(Context context, AccountInfo info) {
        boolean saveStatus = false;
        try {
            // The user id is written before the insert, so it stays stored even when addAccount
            // fails or throws.
            saveUserId(context,info.userId);
            saveStatus = AccountDao.getInstance(context).addAccount(info) ;
        } catch (Exception e) {
            Logger.e("saveAccountInfo",e.getLocalizedMessage());
        }
        return saveStatus;
    }
    
    public static void saveUser(Context contex, User user) {
        String json = "";
        // A null user stores an empty string under user and leaves phone and userid as they were.
        if(user!=null){
            json = GsonUtil.transformVo2Json(user);
            savePhone(contex, user.phone);
            saveUserId(contex, user.userid);
        }
        SharedPrefsUtil.putValue(contex, "user", json);
    }
    
    public static String getPhone(Context contex) {
        return SharedPrefsUtil.getValue(contex, "phone", "");
    }
    
    public static void savePhone(Context contex,String phone) {
        SharedPrefsUtil.putValue(contex, "phone", phone);
    }

    /**
     * The key is the type string itself, so it must equal the AccountType's toString for
     * getBingType and CheckBind to find the value.
     */
    public static void saveBingType(Context contex,String type,String thirdid) {
        SharedPrefsUtil.putValue(contex, type, thirdid);
    }
    
    public static String getBingType(Context contex,AccountType type) {
        return SharedPrefsUtil.getValue(contex, type.toString(), "");
    }

    public static User getUser(Context contex,User user) {
        String json = GsonUtil.transformVo2Json(user);
        json = SharedPrefsUtil.getValue(contex, "user", "");
        // The user passed in is returned unchanged when nothing is stored under user.
        if (!TextUtils.isEmpty(json)) {
            user = GsonUtil.transformJson2Vo(json, User.class);
        }
        return user;
    }
    
    public static boolean update(Context context, AccountInfo info) {
        boolean saveStatus = false;
        try {
            saveStatus = AccountDao.getInstance(context).update(info);
        } catch (Exception e) {
            Logger.e("update", e.getLocalizedMessage());
        }
        return saveStatus;
    }
    
    public static boolean CheckLogin(Context context) {
        // Returns true when no user id is stored, that is, when nobody is signed in.
        return TextUtils.isEmpty(getUserId(context));
    }
    
    public static boolean CheckBind(Context context,AccountType type) {
        // True when no id is stored for this account type.
        return TextUtils.isEmpty(getBingType(context, type));
    }
    
    /**
     * The activity must be an AppMain, since it is cast to one to jump home and refresh the menu.
     */
    public static void logout(Activity activity){
        try {
            // The account table is emptied first; a failure there is logged, and the preferences
            // are still cleared.
            AccountDao.getInstance(activity).removeAll();
        } catch (Exception e) {
            Logger.e("logout", e.getLocalizedMessage());
        }
        saveUserId(activity, "");
        // saveUser with null clears only the serialized user, which is why userid and phone are
        // reset separately.
        saveUser(activity, null);
        savePhone(activity, "");
        ((AppMain)activity).jumpHome();
        ((AppMain)activity).reFreshMenu();
        Messager.showToast(activity, R.string.logout, Toast.LENGTH_LONG);
    }
}
