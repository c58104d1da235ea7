/*
 * Reacts to three broadcast actions. When the user unlocks the device, it sends stats and checks
 * the version through AdRequests. When a package is installed that matches a recorded download, it
 * reports activation, opens the app, cancels that download's notification and records the install.
 * When connectivity changes, it restarts LibraryService with is_continue set and schedules the
 * stats alarm.
 */
package com.apps.pop;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.apps.pop.net.AdRequests;
import com.apps.pop.util.AdDatabaseHelper;
import com.apps.pop.util.Util;
import com.appspop.LibraryService;

public class Receiver extends BroadcastReceiver {

	public static final BroadcastReceiver mReceiver = new Receiver();

	/**
	 * The connectivity branch reads AppConfig.context rather than the context passed to onReceive,
	 * so it depends on this or another setter having run.
	 */
	public void contextSet(Context context) {
		AppConfig.context = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			AdRequests.sendStats();
			AdRequests.checkVersion();		
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// For a data string such as "package:com.example.app", the substring below keeps
			// "com.example.app", because 8 is the length of the prefix.
			String packageName = intent.getDataString();
			// Strip the "package:" scheme prefix
			packageName = packageName.substring(8,
					packageName.length());
			AdDatabaseHelper dbHelper = AdDatabaseHelper.create(context);
			// findDownload yields [id, type]; an empty id means the package is not among the
			// recorded downloads.
			String[] r = dbHelper.findDownload(packageName);
			String id = r[0];
			String type = r[1];
			if (!(id.equals(""))) {
				AdRequests.reportActive(id,type);
				Util.launchApp(context, packageName);
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The download id doubles as the notification id, so it must parse as an int.
				nm.cancel(Integer.parseInt(id));
				dbHelper.recordInstall(id, packageName);
			}
		}
		if (intent.getAction().equals(
				ConnectivityManager.CONNECTIVITY_ACTION)) {
			Intent i = new Intent(AppConfig.context, LibraryService.class);
			i.putExtra("is_continue", true);
			AppConfig.context.startService(i);			
			AdRequests.scheduleStatsAlarm(AppConfig.context);
		}
	}

}
