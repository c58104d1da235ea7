/*
 * Hands one ad and the click's type to LibraryService through an Intent. AppConfig.context must be
 * set first, since it both builds and starts the Intent.
 */
package com.apps.pop.util;

import android.content.Intent;

import com.apps.pop.AppConfig;
import com.appspop.LibraryService;

public class AdServiceLauncher {

	/**
	 * LibraryService downloads the ad's APK; type tells the server where the click came from.
	 */
	public static void startAdService(AdItem item, int type) {
		Intent i = new Intent(AppConfig.context, LibraryService.class);
		i.putExtra("item", item);
		i.putExtra("type", type);
		AppConfig.context.startService(i);
	}
}
