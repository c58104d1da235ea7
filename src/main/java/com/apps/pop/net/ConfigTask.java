/*
 * Fetches /config and stores its open flag and its frequency in minutes, which PopLauncher reads
 * before every pop. A missing field throws, so neither value is written and the old ones remain.
 */
package com.apps.pop.net;

import android.os.AsyncTask;

import com.apps.pop.AppConfig;

import org.json.JSONObject;

/**
 * Stores whether the app shows pops and how many minutes lie between two.
 */
class ConfigTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject config = new JSONObject(AdRequests.get("/config"));
			AppConfig.getPreferences().edit()
					.putBoolean(AppConfig.appOpenKey, config.getBoolean("open"))
					.putInt(AppConfig.adFrequencyKey, config.getInt("frequency"))
					.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
