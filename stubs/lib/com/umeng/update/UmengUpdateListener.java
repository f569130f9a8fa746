/*
 * Stand-in for the Umeng update SDK's UmengUpdateListener (com.umeng.update), which no registry
 * serves: told the result of an update check.
 */
package com.umeng.update;

/**
 * 更新检查回调.
 */
public interface UmengUpdateListener {

	/**
	 * @param updateStatus 0 有更新, 1 没有更新
	 * @param updateInfo 更新信息
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);

}
