/*
 * Checks what happens on a screen unlock and on a connectivity change, against the AdServer set up
 * by ServerTest. An unlock sends pending stats and fetches the list again only when the catalogue
 * changed. A connectivity change starts LibraryService with is_continue and schedules the hourly
 * alarm with the same Intent. That service resumes downloads and sends stats even when AppConfig
 * was reset, as in a new process.
 */
package com.apps.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.apps.pop.util.AdDatabaseHelper;
import com.apps.pop.util.AdItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class ReceiverJobsTest extends ServerTest {

	@Test
	public void unlockSendsStatsAndFetchesChangedList() throws Exception {
		ShowActivity activity = start();
		AdDatabaseHelper helper = AdDatabaseHelper.create(activity);
		// The first stored ad has id 101, as the first expected stat shows.
		helper.insertStat(helper.loadAds().items[0], "1");
		helper.recordClick("102", "1");
		// Appending a line to the catalogue makes the server's list differ, so the unlock leads to
		// a new fetch that stores four ads.
		Files.write(catalogue.toPath(), "ad 104 CloudFarm com.example.cloudfarm fdd835\n".getBytes(),
				StandardOpenOption.APPEND);
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		settle();
		String sent = server.received().get(0);
		assertTrue(sent, sent.startsWith("/stats YOUR_APP_ID [{\"id\":\"101\",\"type\":\"1\",\"kind\":\"show\""));
		assertTrue(sent, sent.contains("{\"id\":\"102\",\"type\":\"1\",\"kind\":\"click\""));
		// The server accepted the stats, so every row was deleted.
		assertEquals(0, helper.pendingStats().getCount());
		assertEquals(4, helper.loadAds().items.length);
	}

	@Test
	public void unlockKeepsStatsWhenServerDownAndListWhenVersionSame() throws Exception {
		ShowActivity activity = start();
		SharedPreferences sp = AppConfig.getPreferences();
		long fetched = sp.getLong(AppConfig.adListTimeKey, 0);
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		settle();
		assertEquals("no stats, no request", 0, server.received().size());
		assertEquals("same version, no fetch", fetched, sp.getLong(AppConfig.adListTimeKey, 0));
		AdDatabaseHelper helper = AdDatabaseHelper.create(activity);
		helper.recordClick("102", "1");
		// With the server stopped the post throws, so the click row stays pending.
		server.stop();
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		settle();
		assertEquals(1, helper.pendingStats().getCount());
	}

	@Test
	public void connectivityTakesUpDownloadsSendsStatsAndSetsAlarm() throws Exception {
		ShowActivity activity = start();
		AdDatabaseHelper helper = AdDatabaseHelper.create(activity);
		AdItem ad = helper.loadAds().items[2];
		helper.recordDownload(ad, 1);
		helper.recordClick(ad.id, "1");
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Only the main looper runs here, not settle, so the service start and the alarm can be
		// inspected before the service does anything.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started.getBooleanExtra("is_continue", false));
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		// filterEquals ignores extras, so this shows that the alarm's Intent targets the same
		// service as the one just started.
		assertTrue(shadowOf(alarm.operation).getSavedIntent().filterEquals(started));
		// As when the alarm starts it in a new process
		AppConfig.context = null;
		AppConfig.appId = "0";
		// runService returns the installer Intent that DownloadThread starts, whose data is the
		// file <package>.apk.
		Intent install = runService(started);
		assertTrue(install.getData().getPath().endsWith(ad.packageName + ".apk"));
		settle();
		assertTrue(server.received().get(0).startsWith("/stats YOUR_APP_ID [{\"id\":\"" + ad.id));
		// The resumed download was marked done, so no unfinished rows remain.
		assertEquals(0, helper.unfinishedDownloads().items.length);
	}
}
