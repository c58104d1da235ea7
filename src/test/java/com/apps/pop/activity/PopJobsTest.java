/*
 * Tests the pop flow against the test server through ServerTest helpers. start() gives the running
 * ShowActivity, and tap() presses its button and returns the dialog. The static AppConfig holds
 * the state that every test reads: preferences, context, credentials and popActivity. Tests cover
 * what start stores, what the dialog shows, the open switch and frequency gate, credential
 * fallback, the three ways to close, the gallery's own advance with impression stats, and the
 * MESSAGE broadcast.
 */
package com.apps.pop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.apps.pop.AppConfig;
import com.apps.pop.LibraryProvider;
import com.apps.pop.ServerTest;
import com.apps.pop.ShowActivity;
import com.apps.pop.util.AdDatabaseHelper;
import com.apps.pop.util.AdPool;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PopJobsTest extends ServerTest {

	@Test
	public void startStoresCredentialsAndFetchesConfigAndAds() throws Exception {
		start();
		SharedPreferences sp = AppConfig.getPreferences();
		// The app id is kept in preferences while the secret is only checked on AppConfig; the
		// server's config turns the pop on with a frequency of 2.
		assertEquals("YOUR_APP_ID", sp.getString(AppConfig.appIdPrefKey, ""));
		assertEquals("YOUR_APP_SECRET", AppConfig.appSecret);
		assertTrue(sp.getBoolean(AppConfig.appOpenKey, false));
		assertEquals(2, sp.getInt(AppConfig.adFrequencyKey, 0));
		AdPool ads = AdDatabaseHelper.create(AppConfig.context).loadAds();
		assertEquals(3, ads.items.length);
		assertEquals("102", ads.items[1].id);
		// The image URL is built from the server's own address plus /image/<id>.png, so it follows
		// whatever port the server took.
		assertEquals(server.url() + "/image/102.png", ads.items[1].imageUrl);
	}

	@Test
	public void buttonShowsAdsWithImagesDotsAndClose() throws Exception {
		Dialog dialog = tap(start());
		PopActivity pop = AppConfig.popActivity;
		assertTrue(dialog.isShowing());
		assertEquals(3, pop.shownAds.items.length);
		Bitmap image = waitForImage((ImageView) pop.gallery.getSelectedView());
		// The server's images are 60x40, so a width of 60 shows that the downloaded bitmap is on
		// screen.
		assertEquals(60, image.getWidth());
		String id = pop.shownAds.items[0].id;
		// The cache keeps each ad's image as the image dir plus <id>.png_img.
		assertTrue(new File(AppConfig.cacheManager.getImageDir() + id + ".png_img").exists());
		Bitmap dots = waitForImage(pop.previewImage);
		// In the dots bitmap at y=10, the dot at x=30 marks position 0 in 0xff2196f3, and the dot
		// at x=60 for position 1 is 0xffbbbbbb until the gallery moves.
		assertEquals(0xff2196f3, dots.getPixel(30, 10));
		assertEquals(0xffbbbbbb, dots.getPixel(60, 10));
		ArrayList<View> close = new ArrayList<View>();
		// The close control is found by its visible text, so a different label breaks this lookup.
		dialog.getWindow().getDecorView().findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, close.size());
	}

	@Test
	public void popHonoursSwitchAndFrequency() throws Exception {
		ShowActivity activity = start();
		tap(activity);
		AppConfig.popActivity.closeAD();
		tap(activity);
		// The second tap comes within the frequency window, so no new dialog is shown and the
		// count stays at 1.
		assertEquals("within 2 minutes", 1, ShadowDialog.getShownDialogs().size());
		SharedPreferences sp = AppConfig.getPreferences();
		long step = sp.getLong(AppConfig.showStepKey, 0);
		// Moving the last show back 121000 ms, just past 2 × 60000, puts it outside the window, so
		// the next tap shows again.
		sp.edit().putLong(AppConfig.showStepKey, step - 121000).commit();
		assertTrue(tap(activity).isShowing());
		AppConfig.popActivity.closeAD();
		// With the step reset to 0, only the open switch being false is left to keep the next
		// dialog hidden.
		sp.edit().putLong(AppConfig.showStepKey, 0).putBoolean(AppConfig.appOpenKey, false).commit();
		tap(activity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void showPopFallsBackToStoredThenManifestCredentials() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// No start() runs here, so the context is set by hand.
		AppConfig.context = app;
		AppConfig.getPreferences().edit().putString(AppConfig.appIdPrefKey, "stored")
				.putString(AppConfig.appSecretPrefKey, "s").commit();
		new LibraryProvider().showPop(app);
		assertEquals("stored", AppConfig.appId);
		// appId goes back to "0" and the preferences are cleared, so the next call cannot reuse
		// "stored" and must take demo_app from the manifest meta-data.
		AppConfig.appId = "0";
		AppConfig.getPreferences().edit().clear().commit();
		new LibraryProvider().showPop(app);
		assertEquals("demo_app", AppConfig.getPreferences().getString(AppConfig.appIdPrefKey, ""));
		AppConfig.appId = "0";
		AppConfig.getPreferences().edit().clear().putBoolean(AppConfig.appOpenKey, true).commit();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = null;
		new LibraryProvider().showPop(app);
		assertEquals("sdk init error", ShadowToast.getTextOfLatestToast());
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData = new Bundle();
		new LibraryProvider().showPop(app);
		new LibraryProvider().showPop(app);
		// An empty Bundle gives no credentials either, and each of its two calls adds a toast: 1 +
		// 2 = 3 in all.
		assertEquals(3, ShadowToast.shownToastCount());
		// No PopActivity is made on any failed start.
		assertNull(AppConfig.popActivity);
	}

	@Test
	public void buttonBackKeyAndClosePopCloseThePop() throws Exception {
		Dialog dialog = tap(start());
		PopActivity pop = AppConfig.popActivity;
		ArrayList<View> close = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
		close.get(0).performClick();
		assertClosed(dialog);
		// startAD reopens the same PopActivity, and the idle lets its show run before the back
		// key.
		pop.startAD();
		shadowOf(Looper.getMainLooper()).idle();
		pop.dialog.onBackPressed();
		assertClosed(pop.dialog);
		pop.startAD();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pop.dialog.isShowing());
		// LibraryProvider.closePop gets only a context, yet must close this same dialog.
		new LibraryProvider().closePop(AppConfig.context);
		assertClosed(pop.dialog);
	}

	/**
	 * Idles first so that any posted close work runs. getBoolean defaults to true, so a missing
	 * POP_SHOW key fails as well: every close path must write false.
	 */
	static void assertClosed(Dialog dialog) {
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(AppConfig.getPreferences().getBoolean("POP_SHOW", true));
	}

	@Test
	public void galleryAdvancesByItselfAndRecordsImpressions() throws Exception {
		tap(start());
		PopActivity pop = AppConfig.popActivity;
		// With a zero duration, the fling's scroll ends within the looper idle.
		pop.gallery.setAnimationDuration(0);
		// Showing the first ad records one pending stat, and each advance adds one. After one
		// FLING_DELAY the position is 1 and the count is 2.
		assertEquals(1, AdDatabaseHelper.create(AppConfig.context).pendingStats().getCount());
		shadowOf(Looper.getMainLooper()).idleFor(PopActivity.FLING_DELAY, TimeUnit.MILLISECONDS);
		assertEquals(1, pop.gallery.getSelectedItemPosition());
		assertEquals(2, AdDatabaseHelper.create(AppConfig.context).pendingStats().getCount());
		// The dots can be redrawn later, so this polls up to 100 times, 20 ms apart (about 2 s),
		// idling the looper until the dot at x=60 is in the selected colour.
		for (int i = 0; i < 100 && waitForImage(pop.previewImage).getPixel(60, 10) != 0xff2196f3; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0xff2196f3, waitForImage(pop.previewImage).getPixel(60, 10));
		pop.closeAD();
		shadowOf(Looper.getMainLooper()).idleFor(PopActivity.FLING_DELAY, TimeUnit.MILLISECONDS);
		// After closeAD a further FLING_DELAY must not move the gallery, so the position stays at
		// 1.
		assertEquals("no fling once closed", 1, pop.gallery.getSelectedItemPosition());
	}

	@Test
	public void messageBroadcastToastsAndShowsPop() throws Exception {
		ShowActivity activity = start();
		// The text travels in the "message2" extra; the expected toast is that text in upper case,
		// and the pop opens as well.
		activity.sendBroadcast(new Intent("com.apps.pop.MESSAGE").putExtra("message2", "hello"));
		settle();
		assertEquals("HELLO", ShadowToast.getTextOfLatestToast());
		assertNotNull(AppConfig.popActivity);
		assertTrue(AppConfig.popActivity.dialog.isShowing());
	}
}
