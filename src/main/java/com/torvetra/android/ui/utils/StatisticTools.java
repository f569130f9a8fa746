/*
 * Static pass-throughs that forward lifecycle, event and process-kill notifications to the Umeng
 * MobclickAgent analytics API, plus an init that switches its debug options together.
 */
package com.torvetra.android.ui.utils;

import android.content.Context;
import android.os.Build;

import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

import java.util.HashMap;

/**
 * Thin wrapper around the Umeng MobclickAgent analytics calls.
 */

public class StatisticTools {

    /**
     * One isDebug flag sets debug mode and automatic location, and on API 14 and above the Umeng
     * log flag, so all of them switch on or off together.
     */
    public static void init(Context cxt, boolean isDebug) {
        MobclickAgent.setDebugMode(isDebug);
        MobclickAgent.setAutoLocation(isDebug);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.LOG = isDebug;
        }
    }
    
    public static void onKillProcess(Context cxt){
        MobclickAgent.onKillProcess(cxt);
    }

    public static void onResume(Context cxt){
        MobclickAgent.onResume(cxt);
    }
    
    public static void onPause(Context cxt){
        MobclickAgent.onPause(cxt);
    }
    
    /**
     * The label overload attaches one string to the event id; the map overload below attaches
     * several key-value attributes instead.
     */
    public static void onEvent(Context cxt, String event_id, String label){
        MobclickAgent.onEvent(cxt, event_id, label);
    }

    public static void onEvent(Context cxt, String event_id){
        MobclickAgent.onEvent(cxt, event_id);
    }
    
    public static void onEvent(Context cxt, String event_id, HashMap<String, String> map){
        MobclickAgent.onEvent(cxt, event_id, map);
    }
    
}
