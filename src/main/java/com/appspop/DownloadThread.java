/*
 * Runs one APK download off the main thread. It reads the whole file into memory, writes it as
 * <package>.apk in the app's external files directory, and builds an install Intent. It then posts
 * a notification that opens that Intent, marks the download done in the database and opens the
 * installer. An IOException stops the steps where it happens, so the row stays unfinished and
 * LibraryService can take it up again.
 */
package com.appspop;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.apps.pop.ad.ImageCache;
import com.apps.pop.util.AdDatabaseHelper;
import com.apps.pop.util.AdItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URL;

/**
 * Fetches one APK, posts a notification whose id is the ad id, and opens the installer on it.
 */
class DownloadThread extends Thread {

	final Context context;

	final AdItem item;

	DownloadThread(Context context, AdItem item) {
		this.context = context;
		this.item = item;
	}

	@Override
	public void run() {
		try {
			URLConnection conn = new URL(item.apkUrl).openConnection();
			conn.setConnectTimeout(15000);
			byte[] apk = ImageCache.readBytes(conn.getInputStream());
			File f = new File(context.getExternalFilesDir(null), item.packageName + ".apk");
			FileOutputStream out = new FileOutputStream(f);
			out.write(apk);
			out.close();
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The id serves as both the notification id and the PendingIntent request code, so
			// each ad gets its own notification and a second download of the same ad replaces it.
			int id = Integer.parseInt(item.id);
			Notification n = new Notification.Builder(context)
					.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentTitle(item.name)
					.setContentText("下载完成，点击安装")
					.setContentIntent(PendingIntent.getActivity(context, id, install, 0))
					.build();
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(id, n);
			AdDatabaseHelper.create(context).markDownloaded(item.id);
			context.startActivity(install);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
