/*
 * Shows the remote game screen by inflating its layout when the activity is created; it has no
 * other behaviour.
 */
package com.torvetra.android.tvme.module.romote.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.torvetra.android.tvme.R;

public class RemoteGame extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_remote_game);
	}

}
