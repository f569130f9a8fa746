/*
 * Measures the screen once and sets the app's image and download cache directories at startup.
 * initClient reads display size and density from the activity's window only while any of the three
 * static values is still zero, so later calls keep the first measurement. It then picks a cache
 * root and writes ImagePath and DownloadPath as that root joined with the image and download
 * subpaths. Those two fields hold these values only after initClient has run.
 */
package com.torvetra.android.tvme.config;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.torvetra.android.tvme.utils.NullUtils;

import java.io.File;

/**
 * 
 * @class Config 应用配置
 */
public class Config extends BaseConfigure {
	
    /** SNS 微信APP_ID **/
    public static final String SNS_WEIXIN_APP_ID = "WEIXIN_APP_ID_PLACEHOLDER";
    
    /** CONTENT_URL. */
    public static final String CONTENT_URL = "http://content.example";

    /**
     * 屏幕高度.
     */
    public static int screenHeight = 0;
    /**
     * 屏幕宽度.
     */
    public static int screenWidth = 0;
    /**
     * 屏幕密度
     */
    public static float screenDensity = 0;

    /**
     * init application data .
     */
    public static void initClient(Activity activity, Context context) {
        // A single zero triggers a full re-measure: with width 1080 and height 0, all three values
        // are refreshed.
        if (screenDensity == 0 || screenWidth == 0 || screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenDensity = dm.density;
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;
        }

        // SD卡已挂载且外部缓存目录可用时使用它，否则使用内部缓存目录
        isSdCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        StringBuilder sb = null;
        String imagePrx = null;
        String downLoadPrx = null;
        String cacheRoot = null;
        // The root is the external cache when media is mounted and getExternalCacheDir is not
        // null, otherwise the internal cache.
        if (isSdCard && context.getExternalCacheDir() != null) {
            cacheRoot = context.getExternalCacheDir().getPath();
        } else {
            cacheRoot = context.getCacheDir().getPath();
        }

        try {
            sb = new StringBuilder();
            // For a cache root of /x/cache the image path is /x/cache, then the platform
            // separator, then APP_PATH_IMAGE, with no trailing separator; the download path is
            // built the same way.
            imagePrx = new StringBuilder(cacheRoot).append(File.separator).append(
                    APP_PATH_IMAGE).toString();
            downLoadPrx = new StringBuilder(cacheRoot).append(File.separator).append(
                    APP_PATH_DOWNLOAD).toString();
            ImagePath = imagePrx;
            DownloadPath = downLoadPrx;
        } finally {
            NullUtils.setObjNull(sb);
        }

    }
}
