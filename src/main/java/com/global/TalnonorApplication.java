/*
 * Enables MultiDex as soon as the base context attaches, before other application code runs.
 */
package com.global;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class TalnonorApplication extends Application {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}
}
