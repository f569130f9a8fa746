/*
 * At process start, sets two global configuration properties, initializes the statistics and
 * dimension helpers with this application, and only then runs the base Application creation.
 */
package com.torvetra.android.tvme;

import android.app.Application;

import com.torvetra.android.common.config.Configuration;
import com.torvetra.android.tvme.api.DeviceType;
import com.torvetra.android.tvme.utils.DimenUtil;
import com.torvetra.android.ui.utils.StatisticTools;

public class App extends Application {

	@Override
	public void onCreate() {
		Configuration.setProperty("nx.debug", "false");
		Configuration.setProperty("deviceType", DeviceType.APHONE.toString());

		StatisticTools.init(this, false);
		
		DimenUtil.init(this);
		super.onCreate();
	}
}
