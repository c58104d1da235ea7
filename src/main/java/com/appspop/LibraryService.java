/*
 * Handles each start command on the main thread and leaves the downloading to DownloadThreads. It
 * returns START_NOT_STICKY, so the system does not restart it after killing it; the hourly alarm's
 * is_continue start resumes the work instead.
 */
package com.appspop;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.apps.pop.AppConfig;
import com.apps.pop.net.AdRequests;
import com.apps.pop.util.AdDatabaseHelper;
import com.apps.pop.util.AdItem;

/**
 * Downloads the APK of a tapped ad. Started with is_continue, it takes up the downloads that did
 * not finish and sends the pending stats.
 */
public class LibraryService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started by the hourly alarm, the process may be new
		if (AppConfig.context == null) {
			AppConfig.context = getApplicationContext();
			// The app id is restored from the preferences, with 0 as default, because
			// AdRequests.open sends it with every request.
			AppConfig.appId = AppConfig.getPreferences().getString(AppConfig.appIdPrefKey, "0");
		}
		AdDatabaseHelper helper = AdDatabaseHelper.create(this);
		if (intent.getBooleanExtra("is_continue", false)) {
			// Each unfinished download gets its own thread, so several run at once.
			for (AdItem item : helper.unfinishedDownloads().items)
				new DownloadThread(this, item).start();
			AdRequests.sendStats();
		} else {
			AdItem item = (AdItem) intent.getSerializableExtra("item");
			// Recorded first, so a download cut short is taken up again
			helper.recordDownload(item, intent.getIntExtra("type", 0));
			new DownloadThread(this, item).start();
		}
		return START_NOT_STICKY;
	}
}
