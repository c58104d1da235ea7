/*
 * Tests three rules without the server. ImageCache keeps at most its capacity of bitmaps in memory
 * and evicts the least recently used. TaskQueue runs newest first in mode 0, oldest first
 * otherwise, and keeps going after a task throws. AdPool.selectItems orders missing apps before
 * installed ones and never drops to empty.
 */
package com.apps.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.apps.pop.ad.CacheEntry;
import com.apps.pop.ad.ImageCache;
import com.apps.pop.ad.LoadTask;
import com.apps.pop.ad.TaskQueue;
import com.apps.pop.util.AdItem;
import com.apps.pop.util.AdPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void cacheEvictsLeastRecentlyUsedAndRefreshesOnHit() throws Exception {
		// With room for two bitmaps, loading a third must push one out.
		ImageCache cache = new ImageCache(2, RuntimeEnvironment.getApplication());
		new File(cache.imageDir).mkdirs();
		for (String name : new String[] { "a", "b", "c" }) {
			// The files are named as ImageLoadTask writes them: the last url segment plus _img.
			FileOutputStream out = new FileOutputStream(cache.imageDir + name + ".png_img");
			Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		assertNotNull(cache.loadFromDisk(new CacheEntry("http://x/a.png", 1)));
		assertNotNull(cache.loadFromDisk(new CacheEntry("http://x/b.png", 2)));
		// Reading a at time 3 makes it more recent than b, so loading c at time 4 evicts b rather
		// than a.
		assertNotNull("a refreshed", cache.getFromMemory(new CacheEntry("http://x/a.png", 3)));
		cache.loadFromDisk(new CacheEntry("http://x/c.png", 4));
		assertNull("b evicted", cache.getFromMemory(new CacheEntry("http://x/b.png", 5)));
		assertNotNull(cache.getFromMemory(new CacheEntry("http://x/a.png", 6)));
		assertNotNull(cache.getFromMemory(new CacheEntry("http://x/c.png", 7)));
	}

	/**
	 * Notes its key when run, then waits at its gate, so the others queue up behind it; with no
	 * gate it throws.
	 */
	static class NotingTask extends LoadTask {
		final List<String> ran;
		final CountDownLatch gate;

		NotingTask(String key, List<String> ran, CountDownLatch gate) {
			super(key);
			this.ran = ran;
			this.gate = gate;
		}

		@Override
		public void execute() {
			ran.add(key);
			try {
				// A null gate throws NullPointerException here, after the key was noted; task 0
				// relies on this to show that a failing task does not stop the queue.
				gate.await();
			} catch (InterruptedException e) {
			}
		}
	}

	@Test
	public void queueRunsNewestFirstInModeZeroElseOldestPastAFailingTask() throws Exception {
		for (int mode = 0; mode < 2; mode++) {
			List<String> ran = new Vector<String>();
			CountDownLatch gate = new CountDownLatch(1);
			TaskQueue queue = new TaskQueue();
			// Task 0 runs alone and fails; the loop waits up to about 2 seconds for it to be
			// noted.
			queue.enqueue(new NotingTask("0", ran, null), mode);
			for (int i = 0; i < 100 && ran.isEmpty(); i++)
				Thread.sleep(20);
			// Task 1 then blocks the worker at the closed gate, so tasks 2 and 3 are both queued
			// before either can run.
			queue.enqueue(new NotingTask("1", ran, gate), mode);
			for (int i = 0; i < 100 && ran.size() < 2; i++)
				Thread.sleep(20);
			queue.enqueue(new NotingTask("2", ran, new CountDownLatch(0)), mode);
			queue.enqueue(new NotingTask("3", ran, new CountDownLatch(0)), mode);
			gate.countDown();
			for (int i = 0; i < 100 && ran.size() < 4; i++)
				Thread.sleep(20);
			queue.stop();
			// Mode 0 takes 3, the newer, before 2; mode 1 keeps the order they arrived in.
			assertEquals(mode == 0 ? "[0, 1, 3, 2]" : "[0, 1, 2, 3]", ran.toString());
		}
	}

	static AdItem ad(String pkg) {
		AdItem item = new AdItem();
		item.packageName = pkg;
		return item;
	}

	@Test
	public void selectionPutsMissingAppsFirstAndNeverEmpties() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.has.it";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// Only com.has.it is installed; the other two packages are missing.
		AdPool pool = new AdPool(new AdItem[] { ad("com.has.it"), ad("com.new.one"), ad("com.new.two") });
		AdPool two = pool.selectItems(2, app);
		assertEquals(2, two.items.length);
		assertEquals("com.new.one", two.items[0].packageName);
		assertEquals("com.new.two", two.items[1].packageName);
		// With room for all three, the installed ad comes last.
		assertEquals("com.has.it", pool.selectItems(10, app).items[2].packageName);
		AdPool all = new AdPool(new AdItem[] { ad("com.has.it") }).selectItems(5, app);
		// A pool of only installed apps still gives its item.
		assertEquals(1, all.items.length);
	}
}
