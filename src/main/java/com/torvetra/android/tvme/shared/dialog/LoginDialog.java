/*
 * Login prompt that shows itself from its constructor, so creating one is enough. The positive
 * button starts the Login activity for a result, and the negative button has no listener, so it
 * only dismisses the dialog.
 */
package com.torvetra.android.tvme.shared.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.user.activitys.Login;

/**
 * 未登录提示框：构造即显示，“登录”打开登录界面，“取消”关闭。
 */
public class LoginDialog extends AlertDialog {

	public LoginDialog(final Context context) {
		super(context);
		setTitle(R.string.main_menu_login);
		setMessage(context.getString(R.string.login_dialog_message));
		// The click handler casts the context to Activity, so a dialog built on any other context
		// throws ClassCastException when Login is pressed.
		setButton(BUTTON_POSITIVE, context.getString(R.string.main_menu_login), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 与菜单的登录项一样用请求码 2 打开，登录成功后 AppMain 据结果刷新菜单
				Intent intent = new Intent(context, Login.class);
				((Activity) context).startActivityForResult(intent, 2);
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.label_cancel), (DialogInterface.OnClickListener) null);
		show();
	}
}
