/*
 * Holds process-wide static state that the rest of the SDK shares: the application context, image
 * loader, task queue, current pop activity, credentials, server address, and the key names used
 * for manifest meta-data and stored preferences. getPreferences opens the private "BOX_CONFIG"
 * file lazily, so context must be assigned before the first call.
 */
package com.apps.pop;

import android.content.Context;
import android.content.SharedPreferences;

import com.apps.pop.ad.ImageLoader;
import com.apps.pop.ad.TaskQueue;
import com.apps.pop.activity.PopActivity;

public class AppConfig {
	public static Context context = null;

	public static ImageLoader cacheManager;

	public static TaskQueue taskQueue;

	public static int[][] intGrid;

	private static SharedPreferences preferences;

	/**
	 * "0" here and the empty secret below mark the credentials as unset, and
	 * LibraryProvider.showPop tests for exactly these values.
	 */
	public static String appId = "0";

	public static String appSecret = "";

	public static String extra = "";

	public static String appIdMetaKey = "tui_app_id";

	public static String appSecretMetaKey = "tui_app_secret";

	public static String appIdPrefKey = "KEY_APP_ID";

	public static String appSecretPrefKey = "KEY_APP_SECRET";

	public static String appOpenKey = "APP_IS_OPEN";
	
	public static String adTypeKey = "APP_AD_TYPE";
	
	public static String adFrequencyKey = "KEY_AD_FREQUENCY_VALUE";

	public static String showStepKey = "pop_show_step";	

	public static String adListTimeKey = "KEY_AD_LIST_TIME";

	public static String adListVersionKey = "KEY_AD_LIST_VERSION";

	/**
	 * The ad server that AdRequests asks; the stand-in in stubs/ serves it on this machine.
	 */
	public static String serverUrl = "http://localhost:8080";

	public static PopActivity popActivity = null;


	/**
	 * Returns null while context is still null. After the first successful open, it returns the
	 * same instance even if context changes later.
	 */
	public static SharedPreferences getPreferences() {
		if (preferences == null && AppConfig.context != null)
			preferences = AppConfig.context.getSharedPreferences("BOX_CONFIG",
					Context.MODE_PRIVATE);
		return preferences;
	}

}
