/*
 * Reports an installed ad on a background thread by posting a JSON object with the ad's id and
 * type to /active. Any failure is only printed; it is never retried or returned.
 */
package com.apps.pop.net;

import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Tells the server that a downloaded ad's app was installed.
 */
class ActiveTask extends AsyncTask<Void, Void, Void> {

	final String id;

	final String type;

	ActiveTask(String id, String type) {
		this.id = id;
		this.type = type;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONObject report = new JSONObject();
			report.put("id", id);
			report.put("type", type);
			AdRequests.post("/active", report.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
