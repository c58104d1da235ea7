/*
 * Checks the download path from a gallery tap to the installer, then the install report that
 * follows. A tap starts a service, which is run by hand. Its result must point the installer at a
 * file identical to the server's APK, and it must leave a notification titled with the ad, a
 * finished download row and a click stat. A PACKAGE_ADDED broadcast for a tracked package must
 * report to /active, launch that package's launcher activity, and clear the notification and the
 * row. An untracked package gets no report and no launch.
 */
package com.apps.pop.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.apps.pop.AppConfig;
import com.apps.pop.Receiver;
import com.apps.pop.ServerTest;
import com.apps.pop.ad.ImageCache;
import com.apps.pop.util.AdDatabaseHelper;
import com.apps.pop.util.AdItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

public class DownloadJobsTest extends ServerTest {

	@Test
	public void tapDownloadsApkAndOpensInstaller() throws Exception {
		tap(start());
		PopActivity pop = AppConfig.popActivity;
		// items[1] is the ad that the click at position 4 lands on, since 4 mod 3 = 1; the later
		// checks use its APK, id, name and package.
		AdItem ad = pop.shownAds.items[1];
		// Position 4 folds onto the second of the three ads
		pop.gallery.performItemClick(pop.gallery.getSelectedView(), 4, 4);
		assertEquals("正在为您下载，请稍后", ShadowToast.getTextOfLatestToast());
		Application app = RuntimeEnvironment.getApplication();
		// The intent that runService returns is checked as the installer intent: its MIME type
		// must be the APK type and its data path must hold the saved file.
		Intent install = runService(shadowOf(app).getNextStartedService());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = ImageCache.readBytes(new FileInputStream(new File(install.getData().getPath())));
		// The saved file must match, byte for byte, what the server gives at ad.apkUrl, fetched
		// again here.
		assertArrayEquals(ImageCache.readBytes(new URL(ad.apkUrl).openStream()), apk);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications are keyed by the ad id parsed as an int, so this lookup needs a numeric
		// id.
		Notification n = shadowOf(nm).getNotification(Integer.parseInt(ad.id));
		assertEquals(ad.name, shadowOf(n).getContentTitle());
		AdDatabaseHelper helper = AdDatabaseHelper.create(app);
		// A finished download leaves a row for the package holding the ad id and 1, and nothing is
		// left among the unfinished downloads.
		assertArrayEquals(new String[] { ad.id, "1" }, helper.findDownload(ad.packageName));
		assertEquals(0, helper.unfinishedDownloads().items.length);
		android.database.Cursor stats = helper.pendingStats();
		stats.moveToLast();
		// The last pending stat must be this ad's click, with column 1 holding the id and column 3
		// the event.
		assertEquals(ad.id + " click", stats.getString(1) + " " + stats.getString(3));
	}

	@Test
	public void packageAddedReportsTrackedInstallOnly() throws Exception {
		start();
		Application app = RuntimeEnvironment.getApplication();
		AdDatabaseHelper helper = AdDatabaseHelper.create(app);
		AdItem ad = helper.loadAds().items[0];
		// The first stored ad, whose id is 101 in the expected report, is marked as downloaded
		// with state 1, as a finished tap leaves it.
		helper.recordDownload(ad, 1);
		ComponentName main = new ComponentName(ad.packageName, ad.packageName + ".Main");
		// The package manager must know a MAIN/LAUNCHER activity for the package, because the
		// receiver is expected to start exactly that component.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification under the ad id is posted first, so that its removal can be checked.
		nm.notify(Integer.parseInt(ad.id), new Notification());
		Receiver receiver = new Receiver();
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ad.packageName)));
		settle();
		// The install is reported once to /active with type 1 in the body; received() lists each
		// report as path, app id and body.
		assertEquals("[/active YOUR_APP_ID {\"id\":\"101\",\"type\":\"1\"}]", server.received().toString());
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		assertNull(shadowOf(nm).getNotification(101));
		// Once the install is reported, the download row reads as two empty strings.
		assertArrayEquals(new String[] { "", "" }, helper.findDownload(ad.packageName));
		// A package with no download row must add no report and start no activity.
		receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
		settle();
		assertEquals(1, server.received().size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
