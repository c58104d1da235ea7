/*
 * Wraps an array of ads. selectItems builds a reordered, trimmed copy, while shuffle and resize
 * change this pool's own array.
 */
package com.apps.pop.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class AdPool {

	public AdItem[] items;

	public AdPool(AdItem[] items) {
		this.items = items;
	}

	/**
	 * At most count items: ads whose app the device lacks come first, then the installed ones, so
	 * a non-empty pool never gives an empty one.
	 */
	public AdPool selectItems(int count, Context context) {
		ArrayList missing = new ArrayList();
		ArrayList installed = new ArrayList();
		PackageManager pm = context.getPackageManager();
		for (AdItem item : items) {
			try {
				// getPackageInfo throws NameNotFoundException when the package is absent, which
				// sorts the item into missing.
				pm.getPackageInfo(item.packageName, 0);
				installed.add(item);
			} catch (PackageManager.NameNotFoundException e) {
				missing.add(item);
			}
		}
		missing.addAll(installed);
		AdPool pool = new AdPool((AdItem[]) missing.toArray(new AdItem[0]));
		pool.resize(count);
		return pool;
	}

	public void shuffle() {
		// Arrays.asList is backed by items, so shuffling the list reorders the array itself.
		Collections.shuffle(Arrays.asList(items));
	}

	/**
	 * Keeps at most the first n items.
	 */
	public void resize(int n) {
		if (items.length > n)
			items = Arrays.copyOf(items, n);
	}
}
