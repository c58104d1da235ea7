/*
 * Gathers the calls to the ad server. Each public method starts one AsyncTask, for the config, the
 * list, the stats, the version or an install report. open, get and post are the shared HTTP
 * helpers those tasks call on their background threads. Freshness of the list is judged from the
 * fetch time AdListTask stores, and an hourly alarm restarts LibraryService to flush stats.
 */
package com.apps.pop.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.apps.pop.AppConfig;
import com.apps.pop.ad.ImageCache;
import com.appspop.LibraryService;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The requests to the ad server at AppConfig.serverUrl. Each runs in its own AsyncTask.
 */
public class AdRequests {

	/**
	 * The ad list is stale after a day.
	 */
	static final long listLifetime = 24 * 60 * 60 * 1000L;

	public static void fetchConfig() {
		new ConfigTask().execute();
	}

	public static boolean isDataFresh() {
		// With no stored time the default 0 makes the age the whole clock value, so a list never
		// fetched always counts as stale.
		long time = AppConfig.getPreferences().getLong(AppConfig.adListTimeKey, 0);
		return System.currentTimeMillis() - time < listLifetime;
	}

	public static void fetchAdList(String type) {
		new AdListTask(type).execute();
	}

	public static void sendStats() {
		new StatsTask().execute();
	}

	public static void checkVersion() {
		new VersionTask().execute();
	}

	public static void reportActive(String id, String type) {
		new ActiveTask(id, type).execute();
	}

	/**
	 * Every hour the service is started as after a connectivity change, to send the stats.
	 */
	public static void scheduleStatsAlarm(Context context) {
		Intent i = new Intent(context, LibraryService.class);
		// is_continue makes LibraryService resume unfinished downloads and send stats instead of
		// reading an item.
		i.putExtra("is_continue", true);
		// Request code 0 with FLAG_UPDATE_CURRENT gives one matching PendingIntent each time, so
		// scheduling again replaces the alarm rather than adding a second one.
		PendingIntent pi = PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR,
				AlarmManager.INTERVAL_HOUR, pi);
	}

	/**
	 * Every request names the app.
	 */
	static HttpURLConnection open(String path) throws IOException {
		// Appends app_id with ? or &, depending on whether the path already has a query:
		// /ads?type=ad becomes /ads?type=ad&app_id=..., and /config becomes /config?app_id=...
		String url = AppConfig.serverUrl + path + (path.indexOf('?') < 0 ? "?" : "&")
				+ "app_id=" + URLEncoder.encode(AppConfig.appId, "UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	static String get(String path) throws IOException {
		HttpURLConnection conn = open(path);
		try {
			return new String(ImageCache.readBytes(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * True once the server has accepted the body.
	 */
	static boolean post(String path, String body) throws IOException {
		HttpURLConnection conn = open(path);
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Any other status, such as 500, returns false, which StatsTask takes as a reason to
			// keep its rows; a connection failure throws instead.
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}
}
