package com.torvetra.android.tvme.config;

/**
 * 
 * @class BaseConfigure 基础配置：缓存目录
 */
public class BaseConfigure {

	/** 图片缓存子目录 */
	public static final String APP_PATH_IMAGE = "image";

	/** 下载子目录 */
	public static final String APP_PATH_DOWNLOAD = "download";

	/** SD卡是否已挂载 */
	public static boolean isSdCard = false;

	/** 图片缓存目录 */
	public static String ImagePath;

	/** 下载目录 */
	public static String DownloadPath;
}
