/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: the callback of a platform
 * action.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 平台操作回调，action 为 Platform.ACTION_* 之一。
 */
public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
