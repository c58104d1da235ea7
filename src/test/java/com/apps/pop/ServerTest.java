/*
 * Base for the tests that need the ad server. Before each test it clears the static SDK state,
 * copies stubs/catalogue.txt to a temporary file, starts an AdServer on that copy and points
 * AppConfig.serverUrl at it. After each test it stops the task queue and the server. Its helpers
 * run the main looper until background work settles, and drive the demo's launch, the service and
 * a tap.
 */
package com.apps.pop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apps.pop.util.AdDatabaseHelper;
import com.appspop.LibraryService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.AdServer;

/**
 * Each test gets a fresh SDK state and its own stand-in ad server, on a copy of the catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

	protected AdServer server;

	protected File catalogue;

	@Before
	public void startServer() throws Exception {
		set(AppConfig.class, "preferences", null);
		set(AdDatabaseHelper.class, "helper", null);
		AppConfig.context = null;
		AppConfig.appId = "0";
		AppConfig.appSecret = "";
		AppConfig.popActivity = null;
		// Working on a copy lets a test append to the catalogue without changing the shared stub
		// file.
		catalogue = File.createTempFile("catalogue", ".txt");
		Files.copy(new File("stubs/catalogue.txt").toPath(), catalogue.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		server = new AdServer(catalogue, 0);
		server.start();
		AppConfig.serverUrl = server.url();
	}

	@After
	public void stopServer() {
		if (AppConfig.taskQueue != null)
			AppConfig.taskQueue.stop();
		server.stop();
	}

	static void set(Class c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Runs the main looper until the requests' AsyncTasks and other workers have settled.
	 */
	protected static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The loop stops after five passes in a row with no active or pending pool task, or after
		// 500 passes of 20 ms, about 10 seconds, at most.
		for (int quiet = 0, i = 0; quiet < 5 && i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// Fewer completed tasks than submitted ones means some are still queued.
			boolean busy = pool.getActiveCount() > 0 || pool.getCompletedTaskCount() < pool.getTaskCount();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(20);
		}
	}

	/**
	 * The demo's launch, as a user starts it; returns once the list is fetched.
	 */
	protected ShowActivity start() throws InterruptedException {
		ShowActivity activity = Robolectric.buildActivity(ShowActivity.class).setup().get();
		settle();
		return activity;
	}

	/**
	 * Waits for the image queue to set the view's bitmap; null when none came.
	 */
	protected static Bitmap waitForImage(ImageView view) throws InterruptedException {
		// Polls up to 250 times, about 5 seconds, running the main looper so that posted
		// ImageSetters are delivered.
		for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Runs a started service as the system would, and returns the activity it starts.
	 */
	protected static Intent runService(Intent started) throws Exception {
		Robolectric.buildService(LibraryService.class, started).create().startCommand(0, 1);
		Application app = RuntimeEnvironment.getApplication();
		Intent install = null;
		// DownloadThread starts the install activity from its own thread, so this polls for it for
		// up to about 5 seconds.
		for (int i = 0; i < 250 && install == null; i++) {
			Thread.sleep(20);
			install = shadowOf(app).getNextStartedActivity();
		}
		return install;
	}

	/**
	 * Taps the demo's button and returns the pop's dialog.
	 */
	protected Dialog tap(ShowActivity activity) throws InterruptedException {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		((LinearLayout) content.getChildAt(0)).getChildAt(0).performClick();
		settle();
		return ShadowDialog.getLatestDialog();
	}
}
