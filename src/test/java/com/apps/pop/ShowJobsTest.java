package com.apps.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;

import com.apps.pop.util.AdDatabaseHelper;
import com.apps.pop.util.AdPool;

import org.junit.Test;

public class ShowJobsTest extends ServerTest {

	@Test
	public void startStoresCredentialsAndFetchesConfigAndAds() throws Exception {
		start();
		SharedPreferences sp = AppConfig.getPreferences();
		assertEquals("YOUR_APP_ID", sp.getString(AppConfig.appIdPrefKey, ""));
		assertEquals("YOUR_APP_SECRET", AppConfig.appSecret);
		assertTrue(sp.getBoolean(AppConfig.appOpenKey, false));
		assertEquals(2, sp.getInt(AppConfig.adFrequencyKey, 0));
		AdPool ads = AdDatabaseHelper.create(AppConfig.context).loadAds();
		assertEquals(3, ads.items.length);
		assertEquals("102", ads.items[1].id);
		assertTrue(ads.items[1].imageUrl.startsWith(server.url()));
	}

	@Test
	public void buttonShowsPop() throws Exception {
		Dialog dialog = tap(start());
		System.out.println(System.currentTimeMillis());
		assertTrue(dialog.isShowing());
	}
}
