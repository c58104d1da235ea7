/*
 * Asks /version on a background thread. Then, on the main thread, it compares the answer with the
 * version AdListTask stored and starts a new list fetch when they differ, using the stored type or
 * ad.
 */
package com.apps.pop.net;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.apps.pop.AppConfig;

import org.json.JSONObject;

/**
 * Fetches the ad list again when the server's version differs from the stored list's.
 */
class VersionTask extends AsyncTask<Void, Void, String> {

	@Override
	protected String doInBackground(Void... params) {
		try {
			return new JSONObject(AdRequests.get("/version")).getString("version");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String version) {
		SharedPreferences sp = AppConfig.getPreferences();
		// A failed request gives null and changes nothing; with no stored version, the empty
		// default differs from the server's value, so a fetch starts.
		if (version != null && !version.equals(sp.getString(AppConfig.adListVersionKey, "")))
			AdRequests.fetchAdList(sp.getString(AppConfig.adTypeKey, "ad"));
	}
}
