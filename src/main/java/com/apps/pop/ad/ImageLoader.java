/*
 * Creates a single ImageCache of 20 entries on the first getBitmap call, using double-checked
 * locking on a volatile field, and passes memory lookups to it. loadBitmap tries disk first, then
 * network.
 */
package com.apps.pop.ad;

import android.content.Context;
import android.graphics.Bitmap;

public class ImageLoader {

	private Context context;
	
	private volatile ImageCache imageCache;

	public ImageLoader(Context context) {
		this.context = context;
	}

	public Bitmap getBitmap(CacheEntry entry) {
		if (imageCache == null) {
			synchronized (this) {
				if (imageCache == null)
					imageCache = new ImageCache(20, context);
			}
		}
		return imageCache.getFromMemory(entry);
	}
	
	public String getImageDir(){
		return imageCache.imageDir;
	}

	/**
	 * Like getImageDir, this uses the cache without creating it, so getBitmap must have run first.
	 */
	public Bitmap loadBitmap(CacheEntry entry) {
		Bitmap b = imageCache.loadFromDisk(entry);
		if (b == null)
			b = imageCache.loadFromNetwork(entry);
		return b;
	}

}
