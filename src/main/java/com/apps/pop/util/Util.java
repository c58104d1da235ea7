/*
 * Collects small Android helpers: asset bitmaps scaled for the screen and set as backgrounds, a
 * connectivity check, launching another app, and filling an ImageView from the memory cache or the
 * task queue. fillImage is the only instance method; the rest are static.
 */
package com.apps.pop.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.apps.pop.AppConfig;
import com.apps.pop.ad.CacheEntry;

import java.io.IOException;
import java.io.InputStream;

public class Util {

	/**
	 * The asset an ad's view shows until its image has loaded.
	 */
	public static String defaultBgName = "default_bg.png";

	/**
	 * An asset scaled by the display density. Null when it can't be read.
	 */
	public static Bitmap loadScaledBitmap(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			// Density 2.0 turns a 100×50 asset into 200×100; the width and height are truncated to
			// int.
			float density = context.getResources().getDisplayMetrics().density;
			return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * density),
					(int) (b.getHeight() * density), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static BitmapDrawable loadBitmapDrawable(Context context, String name) {
		return new BitmapDrawable(context.getResources(), loadScaledBitmap(context, name));
	}

	public static void setBackground(Context context, View v, String name) {
		v.setBackgroundDrawable(loadBitmapDrawable(context, name));
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the result is null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * Starts the package's launch activity, if it has one.
	 */
	public static void launchApp(Context context, String pkg) {
		Intent i = context.getPackageManager().getLaunchIntentForPackage(pkg);
		if (i == null)
			return;
		// NEW_TASK lets a context that is not an activity start it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * A bitmap already in memory is set at once; else the image is loaded on the task queue and
	 * set later, if the view still waits for this url then.
	 */
	public void fillImage(String url, View view) {
		// The tag is set before any lookup, so a load for an earlier url that finishes later finds
		// a different tag and ImageSetter ignores it.
		view.setTag(url);
		Bitmap b = AppConfig.cacheManager.getBitmap(new CacheEntry(url, System.currentTimeMillis()));
		if (b != null) {
			((ImageView) view).setImageBitmap(b);
			return;
		}
		// Mode 0 makes the queue run the newest task first, as RulesTest shows, so the image asked
		// for last loads before older ones.
		AppConfig.taskQueue.enqueue(new ImageLoadTask(url, view, AppConfig.cacheManager), 0);
	}
}
