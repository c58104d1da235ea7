/*
 * Runs on the task queue's thread. It checks whether the image is already on disk, has the loader
 * produce the bitmap, and saves it as PNG under the image directory when it was not there. It then
 * posts an ImageSetter to the main thread.
 */
package com.apps.pop.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.apps.pop.ad.CacheEntry;
import com.apps.pop.ad.ImageLoader;
import com.apps.pop.ad.LoadTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads one ad image on the queue's thread. A network load is written where loadFromDisk reads
 * it next time.
 */
class ImageLoadTask extends LoadTask {

	final View view;

	final ImageLoader loader;

	ImageLoadTask(String url, View view, ImageLoader loader) {
		super(url);
		this.view = view;
		this.loader = loader;
	}

	@Override
	public void execute() {
		File f = new File(loader.getImageDir() + key.substring(key.lastIndexOf("/") + 1) + "_img");
		boolean onDisk = f.exists();
		Bitmap b = loader.loadBitmap(new CacheEntry(key, System.currentTimeMillis()));
		if (b == null)
			return;
		if (!onDisk) {
			try {
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		new Handler(Looper.getMainLooper()).post(new ImageSetter(key, view, b));
	}
}
