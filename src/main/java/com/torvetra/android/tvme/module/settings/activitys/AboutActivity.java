/*
 * Shows the About screen. It sets the header title and back button, then reads versionName from
 * the package manager for the fixed package name and writes it into the version TextView.
 */
package com.torvetra.android.tvme.module.settings.activitys;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

/**
 * 关于我们
 */
@Header(type = Title_Type.TITLE, headerRes = R.layout.header_menu_user)
@Layout(R.layout.frag_settings_about)
public class AboutActivity extends BaseActivity {

	@FindById(R.id.set_version_name)
	TextView set_version_name;

	String version_name;

	@Override
	protected void setUp(Bundle savedInstanceState) {
		HeaderHelper.setTitle(this, getString(R.string.about_us));
		HeaderHelper.initBack(this);

		try {
			// The lookup uses a literal package name, not getPackageName(). If that package is not
			// found, the exception is logged and version_name stays null.
			version_name = this.getPackageManager().getPackageInfo(
					"com.torvetra.android.tvme", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}

		// When no version name was read, the TextView keeps whatever text the layout gives it.
		if (version_name != null) {
			set_version_name.setText(version_name);
		}
	}

	@Override
	protected void destory() {
	}
}
