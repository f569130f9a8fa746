/*
 * Tracks open activities on a static stack so they can be finished one at a time or all at once,
 * and holds navigation helpers for the login and splash screens. Both helpers cast the given
 * Context to Activity, so they must be given an Activity.
 */
package com.torvetra.android.tvme.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torvetra.android.common.utils.ClientUtil;
import com.torvetra.android.common.utils.SharedPrefsUtil;
import com.torvetra.android.tvme.module.splash.activitys.UserGuide;

import java.util.Stack;

/**
 * 文件: ActivityUtils.java <br>
 * 描述: 控制界面跳转 <br>
 */
public class ActivityUtils {

    /**
     * Activities stay on this stack until popActivity removes them or clearAll finishes them all.
     */
    private static Stack<Activity> activities = new Stack<Activity>();

    /**
     * 将一个界面添加到界面栈
     * 
     * @param activity
     */
    public static void add(Activity activity) {
        activities.add(activity);
    }

    /**
     * 结束所有的界面
     */
    public static void clearAll() {
        // Finishes every registered activity in stack order, skipping null entries, and empties
        // the stack only afterwards so the loop's indexes stay valid.
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity != null) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public static void popActivity(Activity activity) {
        activity.finish();
        // The activity is finished even if it was never added, and remove drops only its first
        // occurrence.
        activities.remove(activity);
    }

    public static boolean loginJump(Context context, int resultCode, int requestCode) {
        boolean flag = false;
        Activity activity = (Activity) context;
        activity.setResult(resultCode);
        // flag is never set here, so after passing resultCode back and closing the screen this
        // returns false.
        activity.finish();
        
        return flag;
    }

    public static boolean splashJump(Context context, int requestCode) {
        boolean flag = false;
        Activity activity = (Activity) context;
        
        String versionName = ClientUtil.getVersionName(context);
        String first = SharedPrefsUtil.getValue(context, "first", "");
        // Opens the user guide and returns true whenever the value stored under first differs from
        // the running app's version name; this method reads that key but does not write it.
        if(!versionName.equals(first)){
            Intent intent = new Intent(context, UserGuide.class);
            activity.startActivityForResult(intent, requestCode);
            flag = true;
        }

        return flag;
    }
}
