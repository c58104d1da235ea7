/*
 * Runs the whole pop once and prints each ad as the gallery reaches it. The button is tapped after
 * start, and then the loop goes over shownAds. Each pass reads the selected adapter item, waits
 * for its image view's bitmap, prints the bitmap's size and colour, and then advances the main
 * looper by one fling delay.
 */
package com.apps.pop.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.apps.pop.AppConfig;
import com.apps.pop.ServerTest;
import com.apps.pop.util.AdItem;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

/**
 * The demo: starts the stand-in ad server and ShowActivity, taps the button once the ads are
 * fetched, and prints what the pop shows while its gallery advances. Run: mvn test -Dtest=Demo
 */
public class Demo extends ServerTest {

	@Test
	public void run() throws Exception {
		System.out.println("ad server (stand-in) on " + server.url());
		tap(start());
		PopActivity pop = AppConfig.popActivity;
		// Robolectric's clock stands still while the looper runs, so the fling's scroll is instant
		pop.gallery.setAnimationDuration(0);
		System.out.println("pop showing: " + pop.dialog.isShowing() + ", " + pop.shownAds.items.length + " ads");
		for (int i = 0; i < pop.shownAds.items.length; i++) {
			int position = pop.gallery.getSelectedItemPosition();
			AdItem ad = (AdItem) pop.gallery.getAdapter().getItem(position);
			Bitmap image = waitForImage((ImageView) pop.gallery.getSelectedView());
			System.out.println("ad " + ad.id + " " + ad.name + ": "
					+ (image == null ? "image not loaded" : "image loaded, " + image.getWidth() + "x"
							+ image.getHeight() + String.format(" #%06x", image.getPixel(1, 1) & 0xffffff)));
			// Moving the looper clock by exactly FLING_DELAY lets the gallery's pending fling run,
			// so the next pass reads the next position.
			shadowOf(Looper.getMainLooper()).idleFor(PopActivity.FLING_DELAY, TimeUnit.MILLISECONDS);
		}
		pop.closeAD();
		System.out.println("pop closed: " + !pop.dialog.isShowing());
	}
}
