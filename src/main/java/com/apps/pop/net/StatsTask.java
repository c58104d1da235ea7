/*
 * Reads every pending stat row in _id order into one JSON array and posts it to /stats. If the
 * server accepts it, the rows up to the last _id read are deleted.
 */
package com.apps.pop.net;

import android.database.Cursor;
import android.os.AsyncTask;

import com.apps.pop.AppConfig;
import com.apps.pop.util.AdDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the pending impressions and clicks; they are dropped only once the server took them.
 */
class StatsTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		AdDatabaseHelper helper = AdDatabaseHelper.create(AppConfig.context);
		try {
			JSONArray stats = new JSONArray();
			long lastRow = 0;
			Cursor c = helper.pendingStats();
			while (c.moveToNext()) {
				JSONObject stat = new JSONObject();
				stat.put("id", c.getString(1));
				stat.put("type", c.getString(2));
				stat.put("kind", c.getString(3));
				stat.put("time", c.getLong(4));
				stats.put(stat);
				lastRow = c.getLong(0);
			}
			c.close();
			// Deleting by the last _id read, rather than clearing the table, keeps rows added
			// while the request ran, since those get larger _id values.
			if (stats.length() > 0 && AdRequests.post("/stats", stats.toString()))
				helper.deleteStats(lastRow);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
