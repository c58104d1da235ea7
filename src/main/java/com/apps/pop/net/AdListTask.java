/*
 * Downloads the ad list for one type from /ads and turns each JSON entry into an AdItem. It swaps
 * the stored list for these through AdDatabaseHelper.saveAds, then records the fetch time, the
 * list's version and the type in the preferences. isDataFresh and VersionTask read those three
 * values later.
 */
package com.apps.pop.net;

import android.os.AsyncTask;

import com.apps.pop.AppConfig;
import com.apps.pop.util.AdDatabaseHelper;
import com.apps.pop.util.AdItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replaces the stored ads with the server's list, and keeps when it came and its version.
 */
class AdListTask extends AsyncTask<Void, Void, Void> {

	final String type;

	AdListTask(String type) {
		this.type = type;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject list = new JSONObject(AdRequests.get("/ads?type=" + type));
			JSONArray ads = list.getJSONArray("ads");
			AdItem[] items = new AdItem[ads.length()];
			for (int i = 0; i < items.length; i++) {
				JSONObject ad = ads.getJSONObject(i);
				items[i] = new AdItem();
				items[i].id = ad.getString("id");
				items[i].name = ad.getString("name");
				items[i].packageName = ad.getString("package");
				items[i].imageUrl = ad.getString("image");
				items[i].apkUrl = ad.getString("apk");
			}
			// The preferences are written only after the save returned. If any ad lacks a field,
			// getString throws first, so nothing is saved, the old time and version stay, and
			// VersionTask will ask again.
			AdDatabaseHelper.create(AppConfig.context).saveAds(items);
			AppConfig.getPreferences().edit()
					.putLong(AppConfig.adListTimeKey, System.currentTimeMillis())
					.putString(AppConfig.adListVersionKey, list.getString("version"))
					.putString(AppConfig.adTypeKey, type)
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
