package com.apps.pop.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

/**
* Handler with message type:
* - 1 loads the ads and shows the popup.
* - 2 flings the gallery.
* */
class PopHandler extends Handler {
	final PopActivity activity;

	PopHandler(final PopActivity activity) {
		this.activity = activity;
	}

	@SuppressLint("Recycle")
	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
			// Loads ads on this handler's thread and shows the popup only when at least one ad was
			// loaded.
			case 1:
				if (activity.loadAds()) {
					activity.showAD();
				}
				break;
			case 2:
				// FlingGallery compares only x. The events go in as (down, up), x 300 then about
				// 89, so it reads as leftward and advances one item. Needs gallery, set by showAD.
				// A drag comes first, as in a real fling: a quarter of the gallery lays out the next
				// item without selecting it, and the key step of the fling scrolls to it.
				MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 89.333336f, 265.33334f, 0);
				MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 300f, 238.00003f, 0);
				activity.gallery.onScroll(down, up, activity.gallery.getWidth() / 4, 0);
				activity.gallery.onFling(down, up, -800.0f, 0.0f);
				if (activity.dialog.isShowing())
					sendEmptyMessageDelayed(2, PopActivity.FLING_DELAY);
				break;
		}
	}
}
