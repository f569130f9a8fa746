/*
 * Robolectric shadow for Activity that sends showDialog(int, Bundle), dismissDialog and
 * removeDialog back to the framework's own Activity code, so managed dialogs are created through
 * onCreateDialog(int, Bundle) as on a device. Each @Implementation passes its arguments unchanged
 * to the matching @Direct method, called through a reflector on the wrapped activity.
 */
package com.torvetra.android.tvme.remote;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * 测试用：托管对话框按 Android 自己的代码走。Robolectric 的 ShadowActivity.showDialog(int, Bundle)
 * 只调用 onCreateDialog(int)，而 Android 调用 onCreateDialog(int, Bundle)（RemoteWelcome 的
 * DIALOG_LOADING、DIALOG_TVMETV_LIST 在那里创建），所以这里改回框架原来的实现。
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

	/**
	 * The real activity behind this shadow; every forwarded call is made on it.
	 */
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(Framework.class, activity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(Framework.class, activity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(Framework.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface Framework {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
