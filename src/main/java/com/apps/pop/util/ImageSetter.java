/*
 * Holds the url, view and bitmap that an ImageLoadTask produced. It sets the bitmap only while the
 * view's tag still equals that url, the tag Util.fillImage set.
 */
package com.apps.pop.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * Runs on the main thread. A view that was refilled for another url meanwhile is left alone.
 */
class ImageSetter implements Runnable {

	final String url;

	final View view;

	final Bitmap bitmap;

	ImageSetter(String url, View view, Bitmap bitmap) {
		this.url = url;
		this.view = view;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		if (url.equals(view.getTag()))
			((ImageView) view).setImageBitmap(bitmap);
	}
}
