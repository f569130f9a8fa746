/*
 * Application subclass that overrides onCreate and onTerminate with empty bodies.
 */
package com.torvetra.android.tvme.api;

import android.app.Application;

public class ApiDemosApplication extends Application {

    @Override
    public void onCreate() {
    }

    @Override
    public void onTerminate() {
    }
}
