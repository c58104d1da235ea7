/*
 * Keeps three SQLite tables behind one helper for the whole process. The ads table holds the
 * current list, which saveAds replaces whole and loadAds reads. The stats table queues impressions
 * and clicks in _id order until StatsTask sends and deletes them. The downloads table tracks each
 * tapped ad from recordDownload through markDownloaded to recordInstall, and readItems turns a
 * five-column cursor into an AdPool for both loaders.
 */
package com.apps.pop.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stored ad list, the stats waiting to be sent and the downloads. One helper serves the
 * whole process.
 */
public class AdDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Set once by create and then shared by every caller; being private makes create the only way
	 * in.
	 */
	private static AdDatabaseHelper helper;

	private AdDatabaseHelper(Context context) {
		super(context, "pop_ads.db", null, 1);
	}

	public static synchronized AdDatabaseHelper create(Context context) {
		if (helper == null)
			helper = new AdDatabaseHelper(context.getApplicationContext());
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ads (id TEXT, name TEXT, pkg TEXT, image TEXT, apk TEXT)");
		db.execSQL("CREATE TABLE stats (_id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id TEXT, type TEXT, kind TEXT, time INTEGER)");
		db.execSQL("CREATE TABLE downloads (id TEXT PRIMARY KEY, type TEXT, pkg TEXT, name TEXT, image TEXT, apk TEXT, done INTEGER, installed INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public AdPool loadAds() {
		return readItems(getReadableDatabase().rawQuery(
				"SELECT id, name, pkg, image, apk FROM ads", null));
	}

	/**
	 * Replaces the stored list with the fetched one.
	 */
	public synchronized void saveAds(AdItem[] items) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the inserts land together: a failure before setTransactionSuccessful
		// rolls back to the old list instead of leaving the table empty.
		db.beginTransaction();
		try {
			db.delete("ads", null, null);
			for (AdItem item : items) {
				ContentValues v = new ContentValues();
				v.put("id", item.id);
				v.put("name", item.name);
				v.put("pkg", item.packageName);
				v.put("image", item.imageUrl);
				v.put("apk", item.apkUrl);
				db.insert("ads", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * An impression of the item.
	 */
	public void insertStat(AdItem item, String type) {
		addStat(item.id, type, "show");
	}

	public void recordClick(String id, String type) {
		addStat(id, type, "click");
	}

	private void addStat(String id, String type, String kind) {
		ContentValues v = new ContentValues();
		v.put("ad_id", id);
		v.put("type", type);
		v.put("kind", kind);
		v.put("time", System.currentTimeMillis());
		getWritableDatabase().insert("stats", null, v);
	}

	public Cursor pendingStats() {
		// The column order is _id, ad_id, type, kind, time, which StatsTask reads by index.
		return getReadableDatabase().rawQuery(
				"SELECT _id, ad_id, type, kind, time FROM stats ORDER BY _id", null);
	}

	/**
	 * Drops the stats up to lastRow, once the server has taken them.
	 */
	public void deleteStats(long lastRow) {
		// _id grows with each insert (AUTOINCREMENT), so this removes the rows that were read and
		// keeps any added later.
		getWritableDatabase().delete("stats", "_id <= ?",
				new String[] { String.valueOf(lastRow) });
	}

	/**
	 * A new download of the same ad starts over.
	 */
	public void recordDownload(AdItem item, int type) {
		ContentValues v = new ContentValues();
		v.put("id", item.id);
		v.put("type", String.valueOf(type));
		v.put("pkg", item.packageName);
		v.put("name", item.name);
		v.put("image", item.imageUrl);
		v.put("apk", item.apkUrl);
		v.put("done", 0);
		v.put("installed", 0);
		// id is the primary key, so CONFLICT_REPLACE overwrites an earlier row for the same ad,
		// with done and installed both back to 0.
		getWritableDatabase().insertWithOnConflict("downloads", null, v,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void markDownloaded(String id) {
		ContentValues v = new ContentValues();
		v.put("done", 1);
		getWritableDatabase().update("downloads", v, "id = ?", new String[] { id });
	}

	public AdPool unfinishedDownloads() {
		return readItems(getReadableDatabase().rawQuery(
				"SELECT id, name, pkg, image, apk FROM downloads WHERE done = 0", null));
	}

	/**
	 * {id, type} of a download of pkg not yet installed, else {"", ""}.
	 */
	public String[] findDownload(String pkg) {
		// When several uninstalled downloads share the package, only the first row found is
		// returned.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT id, type FROM downloads WHERE pkg = ? AND installed = 0",
				new String[] { pkg });
		try {
			if (c.moveToFirst())
				return new String[] { c.getString(0), c.getString(1) };
			return new String[] { "", "" };
		} finally {
			c.close();
		}
	}

	public void recordInstall(String id, String pkg) {
		ContentValues v = new ContentValues();
		v.put("installed", 1);
		getWritableDatabase().update("downloads", v, "id = ? AND pkg = ?",
				new String[] { id, pkg });
	}

	private AdPool readItems(Cursor c) {
		// getCount sizes the array before the loop, so each row fills one slot and an empty cursor
		// gives an empty pool.
		AdItem[] items = new AdItem[c.getCount()];
		try {
			for (int i = 0; c.moveToNext(); i++) {
				AdItem item = new AdItem();
				item.id = c.getString(0);
				item.name = c.getString(1);
				item.packageName = c.getString(2);
				item.imageUrl = c.getString(3);
				item.apkUrl = c.getString(4);
				items[i] = item;
			}
		} finally {
			c.close();
		}
		return new AdPool(items);
	}
}
