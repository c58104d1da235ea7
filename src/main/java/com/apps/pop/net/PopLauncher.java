/*
 * Decides whether a pop may be shown now and, if so, shows it through the one PopActivity kept for
 * the process.
 */
package com.apps.pop.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.apps.pop.AppConfig;
import com.apps.pop.activity.PopActivity;

public class PopLauncher {

	/**
	 * Honours the server's config: nothing while the app is switched off, and at most one pop
	 * per frequency minutes. The PopActivity is made once and kept in AppConfig.
	 */
	public static void launchPop(Context context) {
		SharedPreferences sp = AppConfig.getPreferences();
		if (!sp.getBoolean(AppConfig.appOpenKey, false))
			return;
		long now = System.currentTimeMillis();
		long last = sp.getLong(AppConfig.showStepKey, 0);
		// Frequency 5 makes the gap 300000 ms, so a call 4 minutes after the last pop returns
		// here; with frequency 0 or unset, every call passes.
		if (now - last < sp.getInt(AppConfig.adFrequencyKey, 0) * 60000L)
			return;
		sp.edit().putLong(AppConfig.showStepKey, now).commit();
		if (AppConfig.popActivity == null) {
			AppConfig.popActivity = new PopActivity(context);
			AppConfig.popActivity.onCreate(null);
			AppConfig.popActivity.onStart();
		}
		AppConfig.popActivity.startAD();
	}
}
